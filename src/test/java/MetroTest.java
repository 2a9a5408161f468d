import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// задачи Metro, запущенного в MicroEmulator так же, как на телефоне
public class MetroTest {

   Metro metro;

   // запуск через Headless
   @Before
   public void start() throws Exception {
      Headless.main(new String []{"--appclassloader", "system", "Metro"});
      metro = (Metro) MIDletBridge.getCurrentMIDlet();
   }

   // ожидание показа screen, setCurrent в эмуляторе асинхронный
   Displayable shown(Displayable screen) throws InterruptedException {
      Display display = Display.getDisplay(metro);
      for (int i = 0; i < 100 && display.getCurrent() != screen; i++)
         Thread.sleep(50);
      assertSame(screen, display.getCurrent());
      return screen;
   }

   // строки списка
   static String items(List list) {
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < list.size(); i++)
         result.append(i == 0 ? "" : "|").append(list.getString(i));
      return result.toString();
   }

   @Test
   public void startShowsMenuAndLines() throws Exception {
      List menu = (List) shown(metro.menuList);
      assertEquals("Метро", menu.getTitle());
      assertEquals("Линии метро|Маршрут|Выход", items(menu));
      assertEquals(11, metro.lineList.size());
      for (int i = 0; i < metro.lineNames.length; i++)
         assertEquals(metro.lineNames[i], metro.lineList.getString(i));
   }
}
