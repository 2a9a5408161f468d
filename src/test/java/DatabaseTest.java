/*
 * Checks Database against the data file that Metro ships, using one Metro MIDlet started headless
 * in the emulator. Each test opens its own Database the way Metro does, then checks text search,
 * search by a number, and that stored text reads back the same.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// правила Database на файлах, которые поставляет Metro
public class DatabaseTest {

   static Metro metro;
   Database data;

   /**
    * One MIDlet is shared by all tests; only the Database is reopened before each one, so loadLine
    * in one test does not carry into another.
    */
   @BeforeClass
   public static void start() throws Exception {
      Headless.main(new String []{"--appclassloader", "system", "Metro"});
      metro = (Metro) MIDletBridge.getCurrentMIDlet();
   }

   // открытие так же, как в Metro
   @Before
   public void open() {
      data = new Database(metro, "/data.dbx");
   }

   @Test
   public void stringSearchIsSubstringIgnoringCase() {
      // With -1 the search yields Short ids, three of them, each naming the same station in row 0;
      // with 0 it yields the names themselves, so a name held twice appears twice.
      Short [] ids = (Short []) data.search(-1, 0, "кИЕВСКАЯ");
      assertEquals(3, ids.length);
      for (int i = 0; i < ids.length; i++)
         assertEquals("Киевская", data.getText(0, ids[i]));
      assertArrayEquals(new String []{"Охотный Ряд"}, data.search(0, 0, "ОХОТН"));
      assertArrayEquals(new String []{"Парк культуры", "Парк культуры"},
         data.search(0, 0, "рК кУЛЬТ"));
      assertArrayEquals(new String []{"Савёловская"}, data.search(0, 0, "САВЁЛ"));
   }

   @Test
   public void intSearchPicksLineStationsByRow1() {
      assertArrayEquals(new String []{"Каширская", "Варшавская", "Каховская"},
         data.search(0, 1, 10));
   }

   @Test
   public void textFromFileEqualsTextFromLoadedRow() {
      // Texts are read before loadLine, so the first pass comes from the file and the second from
      // the loaded row.
      String [] fromFile = new String[data.stationCount];
      for (int i = 0; i < fromFile.length; i++)
         fromFile[i] = data.getText(0, i);
      data.loadLine(0);
      for (int i = 0; i < fromFile.length; i++)
         assertEquals(fromFile[i], data.getText(0, i));
   }

   @Test
   public void windows1251GivesYo() {
      assertEquals("Савёловская", data.getText(0, 53));
   }
}
