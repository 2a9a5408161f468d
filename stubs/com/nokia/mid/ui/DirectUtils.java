// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. It holds only what Metro
// calls. MicroEmulator's mutable images have no alpha channel, so the fill is opaque.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

   // изображение width x height, залитое цветом argb
   public static Image createImage(int width, int height, int argb) {
      Image image = Image.createImage(width, height);
      Graphics g = image.getGraphics();
      g.setColor(argb);
      g.fillRect(0, 0, width, height);
      return image;
   }
}
