/*
 * Runs a metro guide: startApp cuts the icon strip, loads the station and link databases, and
 * precomputes shortest paths between all stations into distances and nextHops with Floyd–Warshall.
 * commandAction then drives the screens as a state machine keyed on the Displayable that sent the
 * command. The menu leads either to line and station browsing or to route search, where two text
 * searches pick the start and end stations and the route is read back from nextHops. Screens built
 * during a flow are kept in fields, so back commands return to the earlier objects and later steps
 * read earlier selections, such as startIds with foundStartList's index.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// класс основного приложения
public class Metro extends MIDlet implements CommandListener {

   //
   // интерфейс
   //

   // список названий линий
   public final String [] lineNames = {
      "Сокольническая линия", "Замоскворецкая линия",
      "Арбатско-Покровская линия", "Филёвская линия",
      "Кольцевая линия", "Калужско-Рижская линия",
      "Таганско-Краснопресненская линия", "Калининская линия",
      "Серпуховско-Тимирязевская линия", "Люблинская линия",
      "Каховская линия"};
   // изображения иконок
   public Image [] icons;
   // команды для ui
   public Command backCommand = new Command("Назад", Command.BACK, 1),
      okCommand = new Command("OK", Command.OK, 1),
      findCommand = new Command("Найти", Command.OK, 1);
   // базы данных
   public Database dataDb, transDb;
   // основные формы
   public List menuList, lineList, stationList, foundStartList, foundEndList;
   /**
    * These screens are rebuilt on each selection; keeping them in fields lets commandAction tell
    * which screen issued a command.
    */
   public Form stationForm, routeForm;
   public TextBox startBox, endBox;

   //
   // поиск пути
   //

   // матрица расстояний
   public short [][] distances;
   // матрица маршрутов
   public short [][] nextHops;
   // массивы найденных станций
   public Short [] startIds, endIds;

   // начало работы
   public final void startApp() {
      try {
         Image image = Image.createImage("/icons.png");
         // Icons are 16 pixels wide and placed side by side, so the width shifted right by 4 gives
         // their count; a 250-pixel strip gives 15 icons and the leftover 10 pixels are dropped.
         int n = image.getWidth() >> 4;
         // The extra slot at index n holds the application icon.
         icons = new Image[n + 1];
         // иконка приложения
         icons[n] = Image.createImage("/icon.png");
         // распиливание полосы
         for (int i = 0; i < n; i++) {
            Image temp;
            try {
               // Looking the class up by name decides which path runs: where it exists, the icon
               // starts fully transparent (ARGB 0x00000000), while the fallback gives an opaque
               // white mutable image.
               Class.forName("com.nokia.mid.ui.DirectUtils");
               temp = com.nokia.mid.ui.DirectUtils.createImage(16, 16, 0x00000000);
            } catch (ClassNotFoundException e) {
               temp = Image.createImage(16, 16);
            }
            // Drawing the strip shifted left by 16·i puts icon i at the origin, and the 16×16
            // target clips the rest; for i = 2 the strip is drawn at x = -32.
            temp.getGraphics().drawImage(image, -(i << 4), 0,
               Graphics.LEFT | Graphics.TOP);
            // Makes an immutable copy of the cut icon.
            icons[i] = Image.createImage(temp);
         }
      } catch (IOException ex) {
      }
      // выбор линии
      lineList = new List("Линии метро", List.IMPLICIT, lineNames,
         new Image []{icons[0], icons[1], icons[2], icons[3], icons[4], icons[5],
         icons[6], icons[7], icons[8], icons[9], icons[10]});
      lineList.addCommand(backCommand);
      lineList.setCommandListener(this);
      // главное меню
      menuList = new List("Метро", List.IMPLICIT,
         new String []{"Линии метро", "Маршрут", "Выход"},
         new Image []{icons[12], icons[13], icons[11]});
      menuList.setCommandListener(this);
      // dataDb is read per station: field 0 indexes the name strings, field 1 is the line, field 2
      // is the number shown on the station form and field 3 links transfer stations.
      dataDb = new Database(this, "/data.dbx");
      // transDb holds one link per record: two station ids in fields 0 and 1 and their weight in
      // field 2.
      transDb = new Database(this, "/trans.dbx");
      // заполнение таблицы
      distances = new short[dataDb.stationCount][dataDb.stationCount];
      // nextHops[i][j] holds the station before j on the best path from i; starting it as i is
      // right for a direct link.
      nextHops = new short[dataDb.stationCount][dataDb.stationCount];
      for (int i = 0; i < distances.length; i++)
         for (int j = 0; j < distances.length; j++) {
            if (i == j)
               distances[i][j] = 0;
            else
               distances[i][j] = Short.MAX_VALUE;
            nextHops[i][j] = (short) i;
         }
      for (int i = 0; i < transDb.stationCount; i++) {
         // Each link is set in both directions, so the matrix stays symmetric; if a pair appears
         // twice, the later record wins.
         distances[transDb.getValue(0, i)][transDb.getValue(1, i)] = transDb
            .getValue(2, i);
         distances[transDb.getValue(1, i)][transDb.getValue(0, i)] = transDb
            .getValue(2, i);
      }
      // поиск путей
      int n = distances.length;
      // After round k, distances[i][j] is the shortest path using only stations 0..k in between.
      // Example: links 0–1 weight 2 and 1–2 weight 3; at k = 1, i = 0, j = 2 the sum 5 beats
      // 32767, so distances[0][2] becomes 5 and nextHops[0][2] takes nextHops[1][2], which is 1.
      for (int k = 0; k < n; k++)
         for (int i = 0; i < n; i++) {
            // distances[i][k] cannot change inside the j loop, since passing through k to reach k
            // adds zero, so it is read once.
            int dik = distances[i][k];
            for (int j = 0; j < n; j++)
               if (i != j) {
                  // The sum is taken in int, so two Short.MAX_VALUE entries give 65534 instead of
                  // wrapping to a negative short that would look like a short path.
                  int dikj = dik + distances[k][j];
                  if (dikj < distances[i][j]) {
                     // The cast cannot wrap, because dikj is below a value that already fits in a
                     // short.
                     distances[i][j] = (short) dikj;
                     // The path i→k→j ends with the tail of k's path to j, so j's predecessor is
                     // copied from row k.
                     nextHops[i][j] = nextHops[k][j];
                  }
               } else
                  distances[i][j] = 0;
         }
      // показ
      Display.getDisplay(this).setCurrent(menuList);
   }

   // действия при паузе не производятся
   public final void pauseApp() {
   }

   // действия при уничтожении не производятся
   public final void destroyApp(boolean unconditional) {
   }

   // построение списка станций для линии line
   public final List buildStationList(int line) {
      List list = new List(lineNames[line], List.IMPLICIT);
      // The int search selects stations whose field 1 equals line and returns their field 0 texts,
      // in station order.
      String [] temp = (String [])dataDb.search(0, 1, line);
      for (int i = 0; i < temp.length; i++)
         list.append(temp[i], icons[line]);
      list.addCommand(backCommand);
      list.setCommandListener(this);
      return list;
   }

   // нахождение station по name на линии line
   public final short findStationId(String name, int line) {
      // The search finds names that contain name, so only the station on this line whose name
      // equals name is taken. -1 means none, and buildStationForm then shows the "Не найдено"
      // form.
      short id = -1;
      // Returns the indexes of stations on any line whose name contains name, ignoring case.
      Short [] ids = (Short [])dataDb.search(-1, 0, name);
      // The id == -1 test stops the loop at the first exact match.
      for (int i = 0; id == -1 && i < ids.length; i++)
         if (dataDb.getValue(1, ids[i]) == line
            && dataDb.getText(0, ids[i]).equals(name))
            id = ids[i];
      return id;
   }

   // построение формы с информацией о станции id
   public final Form buildStationForm(int id) {
      Form form;
      if (id != -1) {
         // изображение с расстоянием
         String dist = Integer.toString(dataDb.getValue(2, id));
         Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
         // A width of stringWidth + 2 fits the shadow copy drawn from x = 2; the height matches
         // the 16-pixel icons.
         Image image = Image.createImage(font.stringWidth(dist) + 2, 16);
         Graphics g = image.getGraphics();
         g.setFont(font);
         g.setColor(0xa0a0a0);
         // The gray copy sits one pixel right of and below the black text, giving a shadow; with a
         // 12-pixel font the black text starts at y = 2 and the shadow at y = 3.
         g.drawString(dist, 2, (16 - font.getHeight()) / 2 + 1,
            Graphics.LEFT | Graphics.TOP);
         g.setColor(0);
         g.drawString(dist, 1, (16 - font.getHeight()) / 2,
            Graphics.LEFT | Graphics.TOP);
         // создание формы
         form = new Form("Станция", new Item []{
            new ImageItem(null, Image.createImage(image),
            ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null),
            new StringItem(null, dataDb.getText(0, id)),
            new ImageItem(null, icons[dataDb.getValue(1, id)],
            ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null),
            new StringItem(null, lineNames[dataDb.getValue(1, id)])});
         // переходы
         if (dataDb.getValue(3, id) != id) {
            // Field 3 chains the stations of one transfer point in a ring; a station that points
            // to itself has no transfer.
            form.append(new ImageItem(null, icons[14],
               ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null));
            form.append(new StringItem(null, "переход на:"));
            int next = id;
            // Follows the ring from id until it comes back, listing each other station once; for a
            // ring 5→9→12→5 opened at 5 it shows 9, then 12.
            while ((next = dataDb.getValue(3, next)) != id) {
               form.append(new ImageItem(null, icons[dataDb.getValue(1, next)],
                  ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null));
               form.append(new StringItem(null, dataDb.getText(0, next)));
            }
         }
      } else {
         // станция не найдена
         form = new Form("Не найдено", null);
      }
      // Every result, the not-found form included, gets the back command so the stationForm branch
      // can return to the list.
      form.addCommand(backCommand);
      form.setCommandListener(this);
      return form;
   }

   // обработка действий с ui
   public final void commandAction(Command c, Displayable d) {
      // SELECT_COMMAND is what an IMPLICIT list sends when an item is chosen.
      if (d == menuList && c == List.SELECT_COMMAND) {
         switch (menuList.getSelectedIndex()) {
            case 0:
               // линии
               lineList.setSelectedIndex(0, true);
               // The selection is reset to the first line each time the list is opened.
               Display.getDisplay(this).setCurrent(lineList);
               break;
            case 1:
               // маршрут
               startBox = new TextBox("Начало маршрута", null, 40, TextField.ANY);
               startBox.addCommand(findCommand);
               startBox.addCommand(backCommand);
               startBox.setCommandListener(this);
               Display.getDisplay(this).setCurrent(startBox);
               break;
            case 2:
               // выход
               notifyDestroyed();
               break;
         }
      } else if (d == startBox) {
         if (c == backCommand) {
            // меню
            Display.getDisplay(this).setCurrent(menuList);
         } else if (c == findCommand) {
            // найдено
            startIds = (Short [])dataDb.search(-1, 0, startBox.getString());
            // Rows are appended in startIds order and startIds is kept, so an index chosen in
            // foundStartList maps straight to a station id.
            foundStartList = new List("Найдено", List.IMPLICIT);
            for (int i = 0; i < startIds.length; i++)
               foundStartList.append(dataDb.getText(0, startIds[i]),
                  icons[dataDb.getValue(1, startIds[i])]);
            foundStartList.addCommand(backCommand);
            foundStartList.setCommandListener(this);
            Display.getDisplay(this).setCurrent(foundStartList);
         }
      } else if (d == foundStartList) {
         // An empty list has no selection (-1), so a select there is ignored.
         if (c == List.SELECT_COMMAND && foundStartList.getSelectedIndex() != -1) {
            // ввод конец маршрута
            endBox = new TextBox("Конец маршрута", null, 40, TextField.ANY);
            endBox.addCommand(findCommand);
            endBox.addCommand(backCommand);
            endBox.setCommandListener(this);
            Display.getDisplay(this).setCurrent(endBox);
         } else if (c == backCommand) {
            // начало маршрута
            Display.getDisplay(this).setCurrent(startBox);
         }
      } else if (d == endBox) {
         if (c == backCommand) {
            // найдено
            Display.getDisplay(this).setCurrent(foundStartList);
         } else if (c == findCommand) {
            // найдено
            endIds = (Short [])dataDb.search(-1, 0, endBox.getString());
            // As with the start search, endIds and foundEndList share one order.
            foundEndList = new List("Найдено", List.IMPLICIT);
            for (int i = 0; i < endIds.length; i++)
               foundEndList.append(dataDb.getText(0, endIds[i]),
                  icons[dataDb.getValue(1, endIds[i])]);
            foundEndList.addCommand(backCommand);
            foundEndList.setCommandListener(this);
            Display.getDisplay(this).setCurrent(foundEndList);
         }
      } else if (d == foundEndList) {
         if (c == List.SELECT_COMMAND && foundEndList.getSelectedIndex() != -1) {
            // маршрут найден
            short end = endIds[foundEndList.getSelectedIndex()];
            // foundStartList still holds the start choice, because it is not rebuilt after the end
            // search.
            short start = startIds[foundStartList.getSelectedIndex()];
            routeForm = new Form("Маршрут", null);
            // составление маршрута
            routeForm.append(new ImageItem(null, icons[15],
               ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null));
            // Row end is used because the route is walked in that row; with symmetric links
            // distances[end][start] equals distances[start][end].
            routeForm.append(new StringItem(null,
               Integer.toString(distances[end][start])));
            routeForm.append(new ImageItem(null,
               icons[dataDb.getValue(1, start)],
               ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null));
            routeForm.append(new StringItem(null, dataDb.getText(0, start)));
            // nextHops[end][i] is the station before i on the path from end, which is the next one
            // going from start toward end. In the earlier example, start 0 and end 2 give 0, then
            // nextHops[2][0] = 1, then nextHops[2][1] = 2, which stops the loop.
            for (short i = start; i != end; i = nextHops[end][i]) {
               routeForm.append(new ImageItem(null,
                  icons[dataDb.getValue(1, nextHops[end][i])],
                  ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_LEFT, null));
               routeForm.append(new StringItem(null,
                  dataDb.getText(0, nextHops[end][i])));
            }
            // Back returns to the end-station list; OK returns to the main menu.
            routeForm.addCommand(backCommand);
            routeForm.addCommand(okCommand);
            routeForm.setCommandListener(this);
            Display.getDisplay(this).setCurrent(routeForm);
         } else if (c == backCommand) {
            // выбор конца
            Display.getDisplay(this).setCurrent(endBox);
         }
      } else if (d == routeForm) {
         if (c == backCommand) {
            // маршруты
            Display.getDisplay(this).setCurrent(foundEndList);
         } else if (c == okCommand) {
            // меню
            Display.getDisplay(this).setCurrent(menuList);
         }
      } else if (d == lineList) {
         if (c == List.SELECT_COMMAND) {
            // станции
            stationList = buildStationList(lineList.getSelectedIndex());
            Display.getDisplay(this).setCurrent(stationList);
         } else if (c == backCommand) {
            // меню
            Display.getDisplay(this).setCurrent(menuList);
         }
      } else if (d == stationList) {
         // The list holds only names, so the station is found by its displayed text and by the
         // line still selected in lineList.
         if (c == List.SELECT_COMMAND) {
            // форма станции
            stationForm = buildStationForm(findStationId(stationList.getString(
               stationList.getSelectedIndex()), lineList.getSelectedIndex()));
            Display.getDisplay(this).setCurrent(stationForm);
         } else if (c == backCommand) {
            Display.getDisplay(this).setCurrent(lineList);
         }
      } else if (d == stationForm) {
         // Only the back command is handled on the station form.
         if (c == backCommand)
            // возврат к станциям
            Display.getDisplay(this).setCurrent(stationList);
      }
   }
}
