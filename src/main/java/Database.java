import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

/*
 * формат файла:
   // количество линий и станций
   <короткое число> количество_линий
   <короткое число> количество_станций
   // данные по станции
   // по линиям
   <короткое число> значение_в_линия_0_станция_0
   <короткое число> значение_в_линия_0_станция_1
   <короткое число> значение_в_линия_0_станция_2
   ...
   <короткое число> значение_в_линия_1_станция_0
   ...
   // строки по линиям, каждый блок предваряется своей длиной
   <короткое число> длина_блока_линия_0
   <короткое число> количество_строк_на_линия_0
   // строки в формате Паскаль - длина r, символы К
   <байт> r К1 К2 ... Кr
   ...
   <короткое число> длина_блока_линия_1
   <короткое число> количество_строк_на_линия_1
   <байт> r К1 К2 ... Кr
   ...
 */

// класс для загрузки и последующей обработки базы
public final class Database {

   // количество линий и станций
   public short lineCount, stationCount;

   // закешированые итемы
   private String [][] cache;
   // значения итемов
   private short [][] values;
   // файл
   private DataInputStream stream;
   // путь к файлу базы данных
   private String path;
   // MIDlet, для получение ресурса
   private Object midlet;

   // открытие файла
   public Database(MIDlet midlet, String path) {
      // The midlet is kept so the resource can be reopened on every uncached text lookup.
      this.midlet = midlet;
      this.path = path;
      try {
         // The header is two shorts, followed by lineCount rows of stationCount shorts, indexed as
         // values[row][station]. On IOException, whatever was read stays.
         stream = new DataInputStream(midlet.getClass().getResourceAsStream(path));
         lineCount = stream.readShort();
         stationCount = stream.readShort();
         // загрузка
         values = new short[lineCount][stationCount];
         for (int i = 0; i < lineCount; i++)
            for (int j = 0; j < stationCount; j++)
               values[i][j] = stream.readShort();
         stream.close();
      } catch (IOException e) {
      }
      // Text rows start uncached. loadLine fills a whole row, and getText otherwise reads one
      // string from the file.
      cache = new String[lineCount][];
      for (int i = 0; i < lineCount; i++)
         cache[i] = null;
   }

   // перевод в верхний регистр
   private final String normalize(String string) {
      // а-я (U+0430–U+044F) move down by 32 to А-Я (U+0410–U+042F), which stay, and ё becomes Ё.
      // Other chars clear bit 5, which maps a-z to A-Z; they change too, so only two normalized
      // strings may be compared.
      char [] temp = new char[string.length()];
      string.getChars(0, string.length(), temp, 0);
      // сбросить бит 5
      for (int i = 0; i < temp.length; i++)
         if (temp[i] >= 0x430 && temp[i] <= 0x44F)
            temp[i] -= 1 << 5;
         else if (temp[i] == 0x451)
            temp[i] = 0x401;
         else if (temp[i] < 0x410 || temp[i] > 0x42F)
            temp[i] &= ~(1 << 5);
      return new String(temp);
   }

   // поиск
   // return - Short - номера станций,
   // String - в поле field, для которого совпадает поле search на line
   public final Object [] search(int field, int line, String search) {
      // The whole row is cached first because the loop reads every station's string.
      loadLine(line);
      int count = 0;
      // поиск совпадений без учёта регистра
      String [] foundName = new String[stationCount];
      short [] foundStation = new short[stationCount];
      for (int i = 0; i < stationCount; i++)
         if (normalize(cache[line][values[line][i]]).
            indexOf(normalize(search)) != -1) {
            foundName[count] = cache[line][values[line][i]];
            foundStation[count] = (short) i;
            count++;
         }
      // выбор названий по линии или все остальные
      if (field == -1) {
         Short [] result = new Short[count];
         for (int i = 0; i < count; i++)
            result[i] = new Short(foundStation[i]);
         return result;
      } else if (field == line) {
         String [] result = new String[count];
         for (int i = 0; i < count; i++)
            result[i] = foundName[i];
         return result;
      } else {
         // остальное надо чем-то наполнить
         String [] result = new String[count];
         for (int i = 0; i < count; i++)
            result[i] = getText(field, foundStation[i]);
         return result;
      }
   }

   // поиск
   // return - Short - номера станций,
   // String - в поле field, для которого значение совпадает (search) на линии
   public final Object [] search(int field, int line, int search) {
      int count = 0;
      short [] foundStation = new short[stationCount];
      for (int i = 0; i < stationCount; i++)
         if (values[line][i] == search) {
            foundStation[count] = (short) i;
            count++;
         }
      // выбор названий по линии или все остальные
      if (field == -1 || field == line) {
         Short [] result = new Short[count];
         for (int i = 0; i < count; i++)
            result[i] = new Short(foundStation[i]);
         return result;
      } else {
         // остальное надо чем-то наполнить
         String [] result = new String[count];
         for (int i = 0; i < count; i++)
            result[i] = getText(field, foundStation[i]);
         return result;
      }
   }

   // вернуть текст поля field для станции station
   public final String getText(int field, int station) {
      // Without a cache the file is reopened and scanned, so the cost grows with the string's
      // index.
      if (cache[field] != null)
         return cache[field][values[field][station]];
      String result = null;
      try {
         seekLine(field);
         // This is the string's index within the block, not a byte offset. For example, 3 means
         // three strings are passed.
         int shift = values[field][station];
         // количество строк на линии
         stream.readShort();
         while (shift > 0) {
            shift--;
            // Each pass reads one length byte and skips that many bytes, which is exactly one
            // string.
            stream.skipBytes(stream.read());
         }
         result = readText();
         stream.close();
      } catch (IOException e) {
      }
      return result;
   }

   // закешировать данные в line
   public final void loadLine(int line) {
      // A row is loaded at most once.
      if (cache[line] != null)
         return;
      try {
         seekLine(line);
         cache[line] = new String[stream.readShort()];
         for (int i = 0; i < cache[line].length; i++)
            cache[line][i] = readText();
         stream.close();
      } catch (IOException e) {
      }
   }

   // вернуть значение поля field для станции station
   public final short getValue(int field, int station) {
      return values[field][station];
   }

   //
   // внутренние методы
   //

   // открыть файл заново и переместиться к блоку строк линии line
   private final void seekLine(int line) {
      try {
         stream = new DataInputStream(midlet.getClass().getResourceAsStream(path));
         // The header is 4 bytes plus 2 per value. With 4 rows of 200 stations this skips 1604
         // bytes.
         stream.skipBytes(lineCount * stationCount * 2 + 4);
         while (line > 0) {
            line--;
            // Each block starts with its length, which covers the count and the strings after it.
            stream.skipBytes(stream.readShort());
         }
         // This consumes the target block's length, leaving the string count for the caller to
         // read next.
         stream.readShort();
      } catch (IOException e) {
      }
   }

   // прочитать строку из файла
   private final String readText() {
      String result = null;
      try {
         // длина
         byte [] temp = new byte[stream.read()];
         char [] temp2 = new char[temp.length];
         stream.readFully(temp);
         for (int i = 0; i < temp.length; i++) {
            // The mask turns the signed byte into 0..255. Then 192 plus 848 gives U+0410 А and 255
            // gives U+044F я, while bytes below 128 stay ASCII.
            temp2[i] = (char) (temp[i] & 255);
            // кодировка Windows-1251 - C0-FF - рус, Ё - A8, ё - B8
            if (temp2[i] >= 192) // рус
               temp2[i] += 848;
            else if (temp2[i] == 168) // A8 - Ё
               temp2[i] = 1025;
            else if (temp2[i] == 184) // B8 - ё
               temp2[i] = 1105;
         }
         result = new String(temp2);
      } catch (IOException e) {
      }
      return result;
   }
}
