/*
 * Drives the Metro MIDlet through its screens as a phone user would. Each test starts it headless,
 * waits for a screen to show, picks list items or types into text boxes, and sends the commands
 * that keys would send. Results are read back as texts joined with |, and the route test checks
 * the shown route against the link data that Metro itself loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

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
      // A fresh MIDlet per test, so screens such as endBox and routeForm are still null until a
      // test reaches them.
      Headless.main(new String []{"--appclassloader", "system", "Metro"});
      metro = (Metro) MIDletBridge.getCurrentMIDlet();
   }

   // ожидание показа screen, setCurrent в эмуляторе асинхронный
   Displayable shown(Displayable screen) throws InterruptedException {
      Display display = Display.getDisplay(metro);
      // Polls at most 100 times at 50 ms, about five seconds, then fails if screen is still not
      // current.
      for (int i = 0; i < 100 && display.getCurrent() != screen; i++)
         Thread.sleep(50);
      assertSame(screen, display.getCurrent());
      return screen;
   }

   // выбор пункта index в показанном списке, как нажатием клавиши
   void select(Displayable list, int index) throws InterruptedException {
      ((List) shown(list)).setSelectedIndex(index, true);
      metro.commandAction(List.SELECT_COMMAND, list);
   }

   // ввод text и команда Найти
   void find(TextBox box, String text) throws InterruptedException {
      ((TextBox) shown(box)).setString(text);
      metro.commandAction(metro.findCommand, box);
   }

   // строки списка
   static String items(List list) {
      StringBuffer result = new StringBuffer();
      // Index 0 gets no separator, so a list of A and B gives A|B and an empty list gives an empty
      // string.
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

   // тексты формы
   static String texts(Form form) {
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < form.size(); i++)
         if (form.get(i) instanceof StringItem)
            result.append(result.length() == 0 ? "" : "|")
               .append(((StringItem) form.get(i)).getText());
      return result.toString();
   }

   @Test
   public void lineStationsAndTransfers() throws Exception {
      select(shown(metro.menuList), 0);
      select(metro.lineList, 4);
      List stations = (List) shown(metro.stationList);
      assertEquals("Кольцевая линия", stations.getTitle());
      assertEquals("Парк культуры|Октябрьская|Добрынинская|Павелецкая|Таганская|"
         + "Курская|Комсомольская|Проспект Мира|Новослободская|Белорусская|"
         + "Краснопресненская|Киевская", items(stations));
      select(stations, 11);
      Form form = (Form) shown(metro.stationForm);
      assertEquals("Станция", form.getTitle());
      assertEquals("Киевская|Кольцевая линия|переход на:|Киевская|Киевская",
         texts(form));
      // Назад по шагу до меню
      metro.commandAction(metro.backCommand, form);
      metro.commandAction(metro.backCommand, shown(stations));
      metro.commandAction(metro.backCommand, shown(metro.lineList));
      shown(metro.menuList);
   }

   @Test
   public void routeAcrossTransferTypedInCapitals() throws Exception {
      select(shown(metro.menuList), 1);
      find(metro.startBox, "ОХОТН");
      assertEquals("Охотный Ряд", items((List) shown(metro.foundStartList)));
      select(metro.foundStartList, 0);
      find(metro.endBox, "Киевская");
      assertEquals("Киевская|Киевская|Киевская",
         items((List) shown(metro.foundEndList)));
      select(metro.foundEndList, 0);
      // Split on |: the first text is the route cost, the second the start, and each of the rest a
      // station in travel order.
      String [] texts = texts((Form) shown(metro.routeForm)).split("\\|");
      assertEquals("9", texts[0]);
      assertEquals("Охотный Ряд", texts[1]);
      // каждый шаг - связь из trans.dbx, стоимость - их сумма
      Database trans = metro.transDb, data = metro.dataDb;
      int at = metro.startIds[0], cost = 0;
      // For each next name, finds the first link row j in trans whose one end, column 0 or 1, is
      // the current station and whose other end has that name, and adds that row's cost from
      // column 2. The last stop must be a Киевская with row 1 value 2, and the costs must sum to
      // the shown 9.
      for (int i = 2; i < texts.length; i++) {
         int next = -1;
         for (int j = 0; next == -1 && j < trans.stationCount; j++)
            for (int end = 0; end < 2; end++)
               if (next == -1 && trans.getValue(end, j) == at
                  && texts[i].equals(data.getText(0, trans.getValue(1 - end, j)))) {
                  next = trans.getValue(1 - end, j);
                  cost += trans.getValue(2, j);
               }
         // A name with no link from the current station fails with that name as the message.
         assertTrue(texts[i], next != -1);
         at = next;
      }
      assertEquals(2, data.getValue(1, at));
      assertEquals("Киевская", data.getText(0, at));
      assertEquals(9, cost);
      // Назад к концам, OK в меню
      metro.commandAction(metro.backCommand, metro.routeForm);
      select(metro.foundEndList, 0);
      metro.commandAction(metro.okCommand, shown(metro.routeForm));
      shown(metro.menuList);
   }

   @Test
   public void routeSearchMatchingNothingGivesEmptyList() throws Exception {
      select(shown(metro.menuList), 1);
      find(metro.startBox, "Нет такой");
      assertEquals(0, ((List) shown(metro.foundStartList)).size());
      // выбор в пустом списке не ведёт дальше
      metro.commandAction(List.SELECT_COMMAND, metro.foundStartList);
      // endBox still null shows the end step was never reached.
      assertNull(metro.endBox);
      // Back from the found list returns to the start box, which find then waits for.
      metro.commandAction(metro.backCommand, metro.foundStartList);
      find(metro.startBox, "ОХОТН");
      select(metro.foundStartList, 0);
      find(metro.endBox, "Нет такой");
      assertEquals(0, ((List) shown(metro.foundEndList)).size());
      metro.commandAction(List.SELECT_COMMAND, metro.foundEndList);
      assertNull(metro.routeForm);
   }

   @Test
   public void exitEndsMidlet() throws Exception {
      select(shown(metro.menuList), 2);
      // After exit the emulator's current MIDlet is no longer this one.
      assertNotSame(metro, MIDletBridge.getCurrentMIDlet());
   }
}
