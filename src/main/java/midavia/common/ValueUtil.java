package midavia.common;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Ortak yardımcı araçlar.
 * <p>Metin, zaman, istemci isteği, INI ayarı ve dosya konumu hesapları bu sınıfta toplanır.</p>
 */
public class ValueUtil {

		/** Doğru seçeneğin ayar değeri. */
		private static final String TRUE_TEXT = "true";
		/** Olumsuz seçeneğin ayar değeri. */
		public static final String	NO_TEXT       = "no";
		/** Yanlış seçeneğin ayar değeri.    */
		private static final String FALSE_TEXT = "false";
		/** Tam sayı görünümü. */
		private static final String INT_PATTERN   = "##0";
		/** Ondalıklı görünüm. */
		public static final String	DECIMAL_PATTERN = "##0.00";
		/** Gün karakteri.     */
		private static final char DAY_CHAR   = 'd';
		/** Ay karakteri.      */
		private static final char MONTH_CHAR = 'M';
		/** Yıl karakteri. */
		private static final char YEAR_CHAR  = 'y';
		/** Saat görünümü. */
		private static final String HOUR_PATTERN   = "HH";
		/** Dakika görünümü.   */
		private static final String MINUTE_PATTERN = "mm";
		/** Saniye görünümü.   */
		private static final String SECOND_PATTERN = "ss";
		/** Saat ile dakika arasında kullanılan karakter. */
		private static final String COLON   = ":";
		/** Tam saat görünümü. */
		private static final String TIME_PATTERN    = HOUR_PATTERN + COLON + MINUTE_PATTERN + COLON + SECOND_PATTERN;
		/** Ayraçsız saat görünümü. */
		public static final String	COMPACT_TIME_PATTERN = HOUR_PATTERN + MINUTE_PATTERN + SECOND_PATTERN;
		/** Milisaniye görünümü. */
		public static final String	MILLIS_PATTERN = "SSS";
		/** Saat ile milisaniye arasında kullanılan ayraç.           */
		private static final String DOT = ".";
		/** Sürüm bilgisi. */
		public static final String VERSION_TEXT = "1.3";
		/** Boş düzey değeri. */
		private static final byte UNSET_LEVEL = -1;
		/** Test moduna alınan anahtar. */
		private static final String SYSTEM_TEST_MODE_KEY = "systemTestMode";

		/** Kapalı test düzeyi.  */
		private static final byte LEVEL_OFF  = 0;
		/** Temel test düzeyi.   */
		private static final byte LEVEL_LOW  = 1;
		/** Ayrıntılı test düzeyi.    */
		private static final byte LEVEL_MID  = 2;
		/** İzleme test düzeyi.       */
		private static final byte LEVEL_HIGH = 3;

		/** Tam test düzeyi.                   */
		private static final byte LEVEL_FULL = 4;
		/** Bir saniyedeki milisaniye sayısı.  */
		private static final long MILLIS_PER_SECOND = 1000;

		/** Bir dakikadaki milisaniye sayısı.               */
		public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
		/** Bir günü milisaniyeye çeviren sabit.     */
		public static final long MILLIS_PER_DAY    = 24 * 60 * MILLIS_PER_MINUTE;
		/** Bir saatteki milisaniye sayısı. */
		private static final long MILLIS_PER_HOUR  = 60 * MILLIS_PER_MINUTE;
		/** Bir milisaniyedeki nanosaniye sayısı. */
		private static final long NANOS_PER_MILLI  = 1000 * 1000;


		/** Yapılandırma dosyalarının yer aldığı klasör adı. */
		private static final String CONFIG_DIR_NAME = "confSSql";

		/** Uygulama klasör adı. */
		private static final String APP_NAME           = "midaVia";

		/** INI dosyası adı. */
		private static final String INI_FILE_NAME      = APP_NAME + ".ini";

		/** Günlük yapılandırma dosyası adı. */
		protected static final String LOG_PROPS_FILE_NAME = APP_NAME + "Log.properties";

		/** Günlük dosyası adı. */
		private static final String LOG_FILE_NAME = APP_NAME + ".log";

		/** Depolama klasörü altındaki uygulama klasörünün adı. */
		private static final String PRODUCT_SUFFIX     = "MidaVia";

		/** Veritabanı dosyalarının bulunduğu ana klasör adı. */
		protected static final String DB_DIR_NAME      = "db";

		/** Türkçe dil kodu. */
		private static final String TURKISH_LANG    = "tr";

		/** Türkçe ülke kodu.   */
		private static final String TURKISH_COUNTRY = "TR";
		/** Türkçe olumlu metin.     */
		private static final String TURKISH_TRUE_TEXT       = "evet";

		/** Türkçe olumsuz metin. */
		private static final String TURKISH_FALSE_TEXT       = "hayir";
		/** Olumlu seçeneğin ayar değeri. */
		public static final String YES_TEXT = "yes";
		/** İstemci uyumluluk sürümü. */
		public static final Double CLIENT_VERSION = Double.valueOf(VERSION_TEXT);
		/** Dosya adı kodlama ayarı; eksi ise değer yapılandırmadan okunur. */
		private static byte encodeFlagCache = LEVEL_LOW;

		/** Başlatma durumu bayrağı.              */
		private static boolean initialized   = false;

		/** Test düzeyi önbelleği.                                       */
		private static byte			testModeCache = UNSET_LEVEL;

		/** İşletim sisteminin satır ayracı. */
		public static final  String   LINE_SEPARATOR      = System.getProperty("line.separator");
		/** İşletim sisteminin yol ayracı.     */
		public static final  String   FILE_SEPARATOR      = System.getProperty("file.separator");

		/** Gün görünümü. */
		private static final String DAY_PATTERN        = repeatChar(2, DAY_CHAR);
		/** Ay görünümü.    */
		private static final String MONTH_PATTERN      = repeatChar(2, MONTH_CHAR);
		/** Kısa yıl görünümü. */
		private static final String YEAR_PATTERN       = repeatChar(2, YEAR_CHAR);
		/** Dört haneli yıl görünümü.     */
		private static final String FULL_YEAR_PATTERN  = YEAR_PATTERN + YEAR_PATTERN;
		/** Ayraçsız tarih görünümü. */
		public static final String	COMPACT_DATE_PATTERN = FULL_YEAR_PATTERN + MONTH_PATTERN + DAY_PATTERN;
		/** Varsayılan tarih görünümü.        */
		private static final String       DATE_PATTERN = DAY_PATTERN + DOT + MONTH_PATTERN + DOT + FULL_YEAR_PATTERN;
		/** Tarih ile saat görünümü. */
		private static final String DATE_TIME_PATTERN    = DATE_PATTERN + " " + TIME_PATTERN;

		/** Türkçe sayı ve tarih biçimi. */
		private static final Locale TURKISH_LOCALE = new Locale(TURKISH_LANG, TURKISH_COUNTRY);
		/** İngilizce sayı ve tarih biçimi.    */
		private static final Locale ENGLISH_LOCALE = Locale.ENGLISH;

		/** Önbellekte tutulan uygulama klasörü. */
		private static String cachedAppDir     = null;
		/** Önbellekte tutulan INI dosyasının yolu.      */
		private static String cachedIniPath    = null;
		/** Önbellekte tutulan dil paketi.    */
		private static ResourceBundle resourceBundle = null;
		/** Önbellekte tutulan yerel biçim.                       */
		private static Locale cachedLocale   = null;
		/** Saklanan tarih görünümü.        */
		private static String cachedDatePattern     = null;
		/** Önbellekte tutulan tarih ve saat görünümü.                      */
		private static String cachedDateTimePattern = null;
		/** Ana depolama klasörü.         */
		private static String cachedBaseDir    = null;
		/** Önbellekte tutulan yapılandırma nesnesi.                            */
		private static SqlConfig cachedCipher = null;

		/**
		 * Günlük mesajlarını sıralamak için kullanılan sayaç.
		 */
		private static int printCounter = 0;
		static {
				SqlConfig.getInstance();
		}


		/** Sıfır sayı. */
		public static final BigDecimal ZERO = BigDecimal.valueOf(0);

		/** Bir sayısı.     */
		public static final BigDecimal ONE  = BigDecimal.valueOf(1);

		/** En büyük tamsayı karşılığı. */
		private static final BigDecimal MAX_LONG_DECIMAL = BigDecimal
				.valueOf(Long.MAX_VALUE);
		/** En küçük tam sayı karşılığı. */
		private static final BigDecimal MIN_LONG_DECIMAL = BigDecimal
				.valueOf(Long.MIN_VALUE);
		/**
		 * Sıfır ondalık değer.
		 */
		public static final Double ZERO_DOUBLE = Double.valueOf(0);

		/** Sıfır uzun tamsayı. */
		public static final Long ZERO_LONG = Long.valueOf(0);

		/** Sıfır tamsayı.     */
		public static final Integer ZERO_INT = Integer.valueOf(0);

		/** Sıfır küçük tamsayı.  */
		public static final Short ZERO_SHORT = Short.valueOf((short) 0);

		/** Sıfır küçük sayı. */
		public static final Byte ZERO_BYTE = Byte.valueOf((byte) 0);

		/** Bir küçük sayı.   */
		public static final Byte ONE_BYTE = Byte.valueOf((byte) 1);

		/** Bir baytlık arabellek.  */
		public static final byte[] SINGLE_BYTE_BUFFER = new byte[1];

		/** Son üretilen nanozaman değeri.      */
		private static long lastNanoTime = 0;

		/** Önbelleğe alınmış güncel tarih. */
		private static Date cachedDate = null;

		/**
		 * Güncel tarihi varsayılan tarih görünümünde döndürür.
		 *
		 * @return Güncel tarih metni.
		 */
		public static String getCurrentDate() {
				return formatDefault(now());
		}
		/**
		 * İstemci isteği için ortak zarfı üretir.
		 *
		 * @param operation işlem adı.
		 * @return İstemci isteği.
		 */
		public static HashMap buildRequest(String operation) {
				HashMap request = new HashMap();
				request.put("operation",         operation         );
				request.put("clientVersion",     CLIENT_VERSION    );
				return request;
		}


		/**
		 * Nesnenin tam sayı olup olmadığını denetler.
		 *
		 * @param vArg denetlenecek değer.
		 * @return True ise Integer nesnesidir.
		 */
		private static boolean isInteger(Object vArg) {
				return (vArg instanceof Integer);
		}

		/**
		 * Güncel tarih ve saat metnini üretir.
		 *
		 * @return Güncel tarih ve saat metni.
		 */
		public static String getCurrentDateTime() {
				Calendar cal = Calendar.getInstance();
				return formatCalendar(cal) + " " + formatTime(cal);
		}
		/**
		 * Belirtilen görünüm için sayı çeviricisini döndürür.
		 *
		 * @param pattern Sayı görünümü.
		 * @return Sayı çeviricisi.
		 */
		public static NumberFormat getNumberFormat(String pattern) {
				return numberFormatWith(Locale.getDefault(), pattern);
		}
		/**
		 * Uzun tamsayı olup olmadığını denetler.
		 *
		 * @param vArg denetlenecek değer.
		 * @return True ise uzun tamsayıdır.
		 */
		public static boolean isLong(Object vArg) {
				return vArg instanceof Long;
		}
		/**
		 * Test düzeyini döndürür.
		 *
		 * @return Düzey.
		 */
		private static byte getSystemTestMode() {

				if (testModeCache < 0)
						testModeCache = (byte) toShort(getResource(SYSTEM_TEST_MODE_KEY));

				return testModeCache;
		}
		/**
		 * Metni tek tırnak ile çevreler.
		 *
		 * @param pVal Metin.
		 * @return Tırnaklı metin.
		 */
		public static String quoteSingle(String pVal) {
				return '\'' + pVal + '\'';
		}


		/**
		 * Nesnenin herhangibir tamsayı olup olmadığını denetler.
		 *
		 * @param vArg denetlenecek değer.
		 * @return True ise tamsayıdır.
		 */
		public static boolean isAnyIntegral(Object vArg) {
				return (isLong(vArg) || isIntOrSmaller(vArg));
		}
		/**
		 * Metni çift tırnak ile çevreler.
		 *
		 * @param pVal Metin.
		 * @return Tırnaklı metin.
		 */
		public static String quoteDouble(String pVal) {
				return '\"' + pVal + '\"';
		}
		/**
		 * Veritabanı dosya adlarının kodlanıp kodlanmadığını döndürür.
		 *
		 * @return True ise dosya adları kodlanır.
		 */
		public static boolean isDbFileEncoded() {
				if (encodeFlagCache >= LEVEL_OFF)
						return encodeFlagCache >= LEVEL_LOW;

				return !isNoText(encodeText("dbFileEncode"));
		}

		/**
		 * Numerik bir nesne olup olmadığını denetler.
		 *
		 * @param vArg denetlenecek değer.
		 * @return True ise numerik nesnedir.
		 */
		private static boolean isNumber(Object vArg) {
				return (vArg instanceof Number);
		}
		/**
		 * Dil paketinden metin kaynağı seçer.
		 *
		 * @param resKey Kaynak anahtarı.
		 * @return Metin.
		 */
		public static String getResource(String resKey) {
				try {
						return getResourceString(resKey);
				} catch (Exception ex) {
						return "(res.key?)" + resKey;
				}
		}
		/** Aktif dil Türkçe mi kontrol eder. */
		public static boolean isTurkishLocale() {
				return isEqualNullSafe(getLocale(), TURKISH_LOCALE);
				}

		/**
		 * Tam sayı nesnesinin küçük tam sayı olup olmadığını denetler.
		 *
		 * @param vArg denetlenecek değer.
		 * @return True ise sonuç küçük tamsayıdır.
		 */
		private static boolean isShort(Object vArg) {
				return (vArg instanceof Short);
		}
		/**
		 * Tek haneli sayıyı iki haneye tamamlar.
		 *
		 * @param value Değer.
		 * @return Sıfırlı görünüm.
		 */
		private static String zeroPad(Object value) {
				return padLeft(value, 2, '0');
		}
		/**
		 * Dil paketinden anahtarın değerini okur.
		 *
		 * @param pwResKey Bundle anahtarı.
		 * @return Dil kaynağından okunan değer.
		 * @throws Exception anahtar veya dil paketi bulunamazsa
		 */
		private static String getResourceString(String pwResKey) throws Exception {
				String returnThis = "";

				if (resourceBundle == null) {
						String className = "Res" + getLanguageCode();
						resourceBundle = ResourceBundle.getBundle("midavia.dbres." + className);
						logIfEnabled("***Dikkat(1 kez)! Loading resourceBundle class name: " + className);
				}

				returnThis = resourceBundle.getString(pwResKey);
				return returnThis;
		}
		/**
		 * İzleme düzeyi etkin mi denetler.
		 *
		 * @return True ise izleme kayıtları üretilir.
		 */
		public static boolean isTraceMode() {
				return getSystemTestMode() >= LEVEL_HIGH;
		}
		/**
		 * Sayıyı tam sayıya yuvarlayıp bayt olarak döndürür.
		 *
		 * @param vArg Dönüştürülecek değer.
		 * @return Bayt değeri.
		 */
		public static byte toByte(Object vArg) {
				byte returnThis = 0;

				if (vArg instanceof Number)
						returnThis = (byte) roundTo(((Number) vArg).doubleValue(), 0);

				return returnThis;
		}
		/**
		 * Geliştirici testleri açık mı denetler.
		 *
		 * @return True ise temel geliştirici izleri üretilir.
		 */
		public static boolean isBasicTestMode() {
				return getSystemTestMode() >= LEVEL_LOW;
		}
		/**
		 * Metni virgül ayraçlarına göre parçalara ayırır.
		 *
		 * @param pwString Metin.
		 * @return Parçalı metin sonucu.
		 */
		public static String[] splitComma(String pwString){
				return splitBy(pwString, ",");
		}
		/**
		 * Metin karşılığını kırpmadan döndürür.
		 *
		 * @param pwObj Dönüştürülecek değer.
		 * @return Tam metin.
		 */
		public static String toText(Object pwObj) {
				return toTruncatedText(pwObj, 0);
		}
		/**
		 * İzleme satırını sıra numarasıyla yazar.
		 *
		 * @param pwMessage İzleme mesajı.
		 */
		public static void printLine(String pwMessage) {
				printCounter++;
				System.out.println(printCounter + ". " + pwMessage);
		}
		/**
		 * Ayrıntılı test açık mı denetler.
		 *
		 * @return True ise ayrıntılı test düzeyi etkindir.
		 */
		public static boolean isDetailTestMode() {
				return getSystemTestMode() >= LEVEL_MID;
		}
		/**
		 * Temel test düzeyi açıksa mesajı yazar.
		 *
		 * @param pwMessage Mesaj.
		 */
		private static void logIfEnabled(String pwMessage) {
				if (isBasicTestMode()) {
						printLine(pwMessage);
				}
		}
		/**
		 * Tam test düzeyi açık mı denetler.
		 *
		 * @return True ise tam izleme yapılır.
		 */
		public static boolean isFullTestMode() {
				return getSystemTestMode() >= LEVEL_FULL;
		}
		/**
		 * Benzersiz nanosaniye numarası üretir.
		 *
		 * @return Yeni kimlik.
		 */
		public static synchronized long nextNanoId() {
				long nowMillis    = System.currentTimeMillis();
				long lastMillis   = lastNanoTime / NANOS_PER_MILLI ;
				long nowNanos     = nowMillis    * NANOS_PER_MILLI ;

				if (nowMillis != lastMillis) {
						lastNanoTime      = nowNanos;
						return nowNanos;
				} else if ( (1 + lastNanoTime - nowNanos) < NANOS_PER_MILLI) {
						lastNanoTime += 1;
						return (lastNanoTime);
				} else {
						return nextNanoId();
				}
		}
		/**
		 * Güvenli biçimde küçük harfe çevirir.
		 *
		 * @param pVal Metin.
		 * @return Değer boşsa boş metin.
		 */
		public static String toLowerSafe(String pVal) {
				return (isEmpty(pVal) ? pVal : pVal.toLowerCase());
		}
		/**
		 * İngilizce biçimde küçük harfe çevirir.
		 *
		 * @param pVal Metin.
		 * @return Değer boşsa boş metin.
		 */
		public static String toLowerEnglish(String pVal) {
				return (isEmpty(pVal) ? pVal : pVal.toLowerCase(Locale.ENGLISH));
		}
		/**
		 * Güncel tarih ve saat değerini döndürür.
		 *
		 * @return Sistem saati.
		 */
		public static Date now() {
				return new Date();
		}
		/**
		 * Güvenli biçimde büyük harfe çevirir.
		 *
		 * @param pVal Metin.
		 * @return Değer boşsa boş metin.
		 */
		public static String toUpperSafe(String pVal) {
				return (isEmpty(pVal) ? pVal : pVal.toUpperCase());
		}
		/**
		 * Dile ve biçime bağlı önbellekleri temizler.
		 */
		public static void resetCaches() {
				cachedLocale = null;
				resourceBundle = null;
				cachedDatePattern = null;
				cachedDateTimePattern = null;
				if (testModeCache <= LEVEL_LOW) {
						testModeCache = UNSET_LEVEL;
						}
				}
		/**
		 * İngilizce biçimde büyük harfe çevirir.
		 *
		 * @param pVal Metin.
		 * @return Değer boşsa boş metin.
		 */
		public static String toUpperEnglish(String pVal) {
				return (isEmpty(pVal) ? pVal : pVal.toUpperCase(Locale.ENGLISH));
		}
		/**
		 * Metnin başındaki ve sonundaki boşlukları temizler.
		 *
		 * @param pwVal Metin.
		 * @return Kırpılmış metin.
		 */
		public static String trimText(String pwVal) {
				String returnThis = pwVal;

				if (isEmpty(returnThis))
						return returnThis;

				returnThis=returnThis.trim();
				return returnThis;
		}
		/**
		 * Metindeki sıfır saat kısmını temizler.
		 *
		 * @param pwString Metin.
		 * @return Düzenlenmiş metin.
		 */
		public static String stripZeroTime(String pwString) {
				if (isEmpty(pwString))
						return pwString;

				int idx = -1;
				if (pwString.endsWith(" 00:00:00.000") ||
					pwString.endsWith(" 00:00:00")      ||
					pwString.endsWith(" 00:00")            ) {
						idx = pwString.indexOf(" 00:00");

						if (idx > 0)
								pwString = pwString.substring(0, idx);
				} else if (pwString.endsWith(".000")) {
						idx=pwString.lastIndexOf(".000");
						if (idx <= 0)
								return pwString;

						pwString = pwString.substring(0, idx);
				}
				return pwString;
		}
		/**
		 * Metnin son karakterini çıkarır.
		 *
		 * @param pVal Metin.
		 * @return Sonuç.
		 */
		public static String chopLast(String pVal) {
				int len = lengthOf(pVal);
				if (len <= 1)
						return null;
				pVal=pVal.substring(0, len - 1);
				return pVal;
		}
		/**
		 * Nesneyi bayta dönüştürür.
		 *
		 * @param pwObj Dönüştürülecek değer.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Bayt.
		 */
		public static byte toByteOr(Object pwObj, byte fallback) {
				int returnThis = (int) toLongOr(pwObj, fallback);
				return (byte) returnThis;
		}
		/**
		 * Sayıyı verilen ondalığa kadar yuvarlar.
		 *
		 * @param value yuvarlanacak değer
		 * @param decimals ondalık basamak sayısı
		 * @return yuvarlanmış değer
		 */
		public static double roundTo(double value, int decimals) {
				if (value == 0.0)
						return value;

				if (decimals == 0) {
						return (double) Math.round(value);
				}

				double base;
				if (decimals == 2)
						base        = 100.0;
				else
						base        = Math.pow(10, decimals);

				return Math.round(value * base) / base;
		}
		/**
		 * Nesneyi ondalık sayıya dönüştürür.
		 *
		 * @param pwObj Dönüştürülecek değer.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Ondalık değer.
		 */
		public static double toDoubleOr(Object pwObj, double fallback) {
				Double vDouble;
				if (pwObj == null)
						return fallback;

				if (isFloatingPoint(pwObj) || isBigDecimal(pwObj))
						vDouble = ((Number) pwObj).doubleValue();
				else {
						String str = (pwObj instanceof String) ? (String) pwObj : pwObj.toString();
						vDouble = parseDoubleOr(str, fallback);
				}
				return vDouble;
		}
		/**
		 * Metni yerel biçimiyle ondalık sayıya dönüştürür.
		 *
		 * @param pwVal Metin.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Ondalık değer.
		 */
		public static double parseDoubleOr(String pwVal, double fallback) {
				double returnThis = fallback;
				if (isEmpty(pwVal))
						return fallback;

				try {
						returnThis = parseLocalDouble(pwVal);
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Nesneyi tam sayıya dönüştürür.
		 *
		 * @param pwObj Dönüştürülecek değer.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Tam sayı.
		 */
		public static int toIntOr(Object pwObj, int fallback)
		{
				return (int) toLongOr(pwObj, fallback);
		}
		/**
		 * Listenin boyutunu döndürür.
		 *
		 * @param pwArrayList Liste.
		 * @return Eleman sayısı.
		 */
		public static int sizeOf(ArrayList pwArrayList) {
				int returnThis = 0;
				returnThis = (pwArrayList == null ? 0 : pwArrayList.size());

				return returnThis;
		}
		/**
		 * Takvimdeki ayın gününü döndürür.
		 *
		 * @param cal Takvim.
		 * @return Ayın gün numarası.
		 */
		public static int getDayOfMonth(Calendar cal) {
				int returnThis = 0;
				returnThis=cal.get(Calendar.DAY_OF_MONTH);

				return returnThis;
		}
		/**
		 * İki tarih arasındaki gün farkını hesaplar.
		 *
		 * @param d1 Başlangıç tarihi.
		 * @param d2 Bitiş tarihi.
		 * @return Gün farkı.
		 */
		public static int daysBetween(Date d1, Date d2) {
				int returnThis = 0;
				double diff = millisBetween(d1, d2);
				returnThis=(int) (diff / (double) MILLIS_PER_DAY);

				return returnThis;
		}
		/**
		 * Bayt dizisinin uzunluğunu döndürür.
		 *
		 * @param pwArrayBytes Bayt dizisi.
		 * @return Eleman sayısı.
		 */
		public static int lengthOf(byte[] pwArrayBytes) {
				int returnThis = 0;
				returnThis = (pwArrayBytes == null ? 0 : pwArrayBytes.length);

				return returnThis;
		}
		/**
		 * Nesne dizisinin uzunluğunu döndürür.
		 *
		 * @param pwArrayObjects Nesne dizisi.
		 * @return Eleman sayısı.
		 */
		public static int lengthOf(Object[] pwArrayObjects) {
				int returnThis = 0;
				returnThis = (pwArrayObjects == null ? 0 : pwArrayObjects.length);

				return returnThis;
		}
		/**
		 * Metin dizisinin uzunluğunu döndürür.
		 *
		 * @param pwStringArray Metin dizisi.
		 * @return Eleman sayısı.
		 */
		public static int lengthOf(String[] pwStringArray) {
				int returnThis = 0;
				returnThis = (pwStringArray == null ? 0 : pwStringArray.length);

				return returnThis;
		}
		/**
		 * Dizi içindeki elemanın konumunu döndürür.
		 *
		 * @param pwStringArray Metin dizisi.
		 * @param pwItem Aranacak eleman.
		 * @return Konum.
		 */
		public static int indexOfItem(String[] pwStringArray, String pwItem) {
				return indexOfItem(pwStringArray, pwItem, false);
		}
		/**
		 * Dizi içindeki elemanın konumunu büyük küçük harf seçeneğiyle döndürür.
		 *
		 * @param pwStringArray Metin dizisi.
		 * @param pwItem Aranacak eleman.
		 * @param vIgnoreCase True ise büyük küçük harf ayrımı yapılmaz.
		 * @return Konum.
		 */
		public static int indexOfItem(String[] pwStringArray, String pwItem,
						boolean vIgnoreCase) {
				int lengthArray = lengthOf(pwStringArray);
				if (lengthArray == 0)
						return -1;

				String stringPos = null;
				for (int pos = 0; pos < lengthArray; pos++) {
						stringPos      = pwStringArray[pos];
						if (vIgnoreCase) {
								if (equalsIgnoreCaseSafe(stringPos, pwItem))
										return pos;
						} else if (isEqualNullSafe(stringPos, pwItem))
								return pos;
				}

				return -1;
		}
		/**
		 * Kısa tamsayı dizisinin uzunluğunu döndürür.
		 *
		 * @param pwArrayShorts Kısa tamsayı dizisi.
		 * @return Eleman sayısı.
		 */
		public static int lengthOf(short[] pwArrayShorts) {
				int returnThis = 0;
				returnThis = (pwArrayShorts == null ? 0 : pwArrayShorts.length);

				return returnThis;
		}
		/**
		 * Nanozamanı milisaniyeye çevirir.
		 *
		 * @param vTimeNanos Nanozaman.
		 * @return Milisaniye.
		 */
		private static long nanosToMillis(long vTimeNanos) {
				return (vTimeNanos / NANOS_PER_MILLI);
		}
		/**
	 * İki zaman arasındaki dakika farkını döndürür.
	 *
	 * @param startTime Başlangıç zamanı.
	 * @param endTime Bitiş zamanı.
	 * @return Dakika farkı.
	 */
		private static long minutesBetween(long startTime, long endTime) {
				long returnThis;
				long diff = endTime - startTime;

				returnThis = (diff / MILLIS_PER_MINUTE);
				return returnThis;
		}
		/**
		 * Uzun tamsayıya dönüştürür.
		 * <p>
		 * Dönüştürme başarısızsa verilen değer döner.
		 * </p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Uzun tamsayı karşılığı.
		 */
		public static long toLongOr(Object pwObj, long fallback) {
				long returnThis;
				if (pwObj == null)
						return fallback;

				try {
						if (pwObj instanceof Number)
								returnThis = ((Number) pwObj).longValue();
						else if (pwObj instanceof String) {
								returnThis = Long.parseLong((String) pwObj);
						} else
								returnThis = Long.parseLong(pwObj.toString());
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Byte nesnesine dönüştürür.
		 * <p>
		 * Dönüşüm başarısızsa verilen değer döner.
		 * </p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Byte karşılığı.
		 */
		private static Byte toByteBoxedOr(Object pwObj, Byte fallback) {
				Byte returnThis;
				try {
						if (pwObj == null || pwObj instanceof Byte)
								return (Byte) pwObj;
						else if (pwObj instanceof Number)
								returnThis = Byte.valueOf(((Number) pwObj).byteValue());
						else
								returnThis = Byte.valueOf(pwObj.toString());
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Double nesnesine dönüştürür.
		 * <p>
		 * Dönüşüm başarısızsa verilen değer döner.
		 * </p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Double karşılığı.
		 */
		private static Double toDoubleBoxedOr(Object pwObj, Double fallback) {
				Double returnThis;
				try {
						if (pwObj == null || pwObj instanceof Double)
								return (Double) pwObj;
						else if (pwObj instanceof Number)
								returnThis = Double.valueOf(((Number) pwObj).doubleValue());
						else
								returnThis = Double.valueOf(pwObj.toString());
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Long nesnesine dönüştürür.
		 * <p>
		 * Dönüşüm başarısızsa verilen değer döner.
		 * </p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Long karşılığı.
		 */
		private static Long toLongBoxedOr(Object pwObj, Long fallback) {
				Long returnThis;
				try {
						if (pwObj == null || pwObj instanceof Long)
								return (Long) pwObj;
						else if (pwObj instanceof Number)
								returnThis = Long.valueOf(((Number) pwObj).longValue());
						else
								returnThis = Long.valueOf(pwObj.toString());
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Nesneyi sayı türüne dönüştürür.
		 * <p>
		 * Başarısızsa verilen değer döner.
		 * </p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Numerik karşılığı.
		 */
		private static Number toNumberOr(Object pwObj, Number fallback) {
				Number returnThis;
				try {
						returnThis = parseNumber(pwObj);
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Nesneyi Blob üzerinden serileştirerek kopyalar.
		 *
		 * @param vArg Nesne karşılığı.
		 * @return Kopya nesne; hata olursa null.
		 */
		public static Object copyViaBlob(Object vArg) {
				Object returnThis = null;
				try {
						returnThis = Blob.deserializeBlob(Blob.toBlob(vArg));
				} catch (Exception vEx) {
						returnThis = null;
				}
				return returnThis;
		}
		/**
		 * Uzak sunucuya istekte bulunur.
		 *
		 * @param vHostName adres.
		 * @param vPort bağlantı kapısı.
		 * @param vRequestObject Nesne karşılığı.
		 * @return Döndürülen veri.
		 * @throws SQLException bağlantı, yazma veya okuma hatasında
		 */
		public static Object sendSocketRequest(String vHostName, int vPort,
						HashMap vRequestObject) throws SQLException {

				Socket clientSocket = null;
				ObjectOutputStream vNextOut = null;
				ObjectInputStream vNextIn = null;
				try {
						clientSocket = new Socket();
						clientSocket.connect(
										new InetSocketAddress(vHostName, vPort), 30000);
						vNextOut = new ObjectOutputStream(clientSocket.getOutputStream());
						vNextOut.writeObject(vRequestObject);
						vNextIn = new FilteredObjectInputStream(clientSocket.getInputStream());
						return vNextIn.readObject();
				} catch(OutOfMemoryError vError) {
						String printVal = getResource("OutOfMemoryError") + "(ClientSend):" + nullToEmpty(vError.getMessage());
						throw new SQLException(printVal);
				} catch (Exception vEx) {
						throw toSqlException("DataBySocket", vEx);
				} finally {
						try {
								if (vNextIn != null)
										vNextIn.close();
						} catch (Exception vEx) {
								vEx.printStackTrace();
						}
						try {
								if (vNextOut != null)
										vNextOut.close();
						} catch (Exception vEx) {
								vEx.printStackTrace();
						}
						try {
								if (clientSocket != null)
										clientSocket.close();
						} catch (Exception vEx) {
								vEx.printStackTrace();
						}
				}
		}
		/**
		 * Ürünün ana depolama klasörünü döndürür.
		 *
		 * @return Depolama klasörü.
		 */
		public static String getBaseDir() {
				String dir = cachedBaseDir;
				return (dir != null ? dir
								:  (cachedBaseDir = FileUtils.getStorageRootDir()));
		}
		/**
		 * Belirtilen sayıda satır sonu karakteri üretir.
		 *
		 * @param howMany Karakterin yazılacağı sayı.
		 * @return Satırlar.
		 */
		public static String newLines(int howMany) {

				 if (howMany <= 0)
						return "";
				 if (howMany == 1)
						return LINE_SEPARATOR;

				StringBuilder sb = new StringBuilder();
				for (int pos = 0; pos < howMany; pos++)
						sb.append(LINE_SEPARATOR);
				return sb.toString();
		}

		/**
		 * Karakteri belirtilen sayıda tekrarlar.
		 *
		 * @param howMany Tekrar sayısı.
		 * @param ch Karakter.
		 * @return Tekrarlı metin.
		 */
		public static String repeatChar(int howMany, char ch) {

				if (howMany <= 0)
						return "";
				if (howMany == 1)
						return String.valueOf(ch);

				StringBuilder sb = new StringBuilder();
				for (int pos = 0; pos < howMany; pos++)
						sb.append(ch);
				return sb.toString();
		}
		/**
		 * Sayısal gün, ay ve yıl bilgisinden tarih metni üretir.
		 *
		 * @param d Gün.
		 * @param m Ay.
		 * @param y Yıl.
		 * @return Tarih metni.
		 */
		public static String formatDateParts(final int d, final int m, int y) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, d);
				cal.set(Calendar.MONTH, m - 1);
				cal.set(Calendar.YEAR, y);
				truncateTime(cal);
				return formatCalendar(cal);
		}
		/**
		 * İstisnanın yığın izi olmadan açıklamasını üretir.
		 *
		 * @param vEx İstisna.
		 * @return Açıklama.
		 */
		public static String describeException(Exception vEx) {
				return describeException(vEx, 0);
		}
		/**
		 * İstisna açıklamasını ve varsa yığın izini üretir.
		 *
		 * @param vEx İstisna.
		 * @param vReportStackCount Açıklamaya eklenecek yığın satırı sayısı.
		 * @return İstisna metni.
		 */
		public static String describeException(Exception vEx,
						int vReportStackCount) {
				if (vEx == null)
						return null;

				String exceptionTag = null;
				if (vEx instanceof NullPointerException) {
						exceptionTag = "NPE";
				} else if (vEx instanceof IndexOutOfBoundsException) {
						exceptionTag = "IOB";
				}
				String returnThis;
				if (exceptionTag != null) {
						exceptionTag += ", ";
						if (vReportStackCount < 3)
								vReportStackCount = 3;
						returnThis = (exceptionTag + describeStackTrace(vEx,
										vReportStackCount));
						return returnThis;
				}


				returnThis = "(" + vEx.getClass().getName() + ")" + vEx.getMessage();


				if (vReportStackCount <= 0)
						return returnThis;

				returnThis += describeStackTrace(vEx, vReportStackCount);
				return returnThis;
		}
		/**
		 * Sayıyı belirli görünüme göre biçimleştirir.
		 *
		 * @param pwNumber Sayı.
		 * @param decimalDigitSize Ondalık basamak sayısı.
		 * @return Metin karşılığı.
		 */
		private static String formatNumber(Number pwNumber, int decimalDigitSize) {
				String returnThis;

				String pattern = (decimalDigitSize > ZERO_INT ? INT_PATTERN + "." +
						repeatChar(decimalDigitSize, '#') : INT_PATTERN);

				returnThis = getNumberFormat(pattern).format(pwNumber);

				return returnThis;
		}
		/**
		 * Metnin sağına dolgu karakteri ekler.
		 *
		 * @param value Nesne karşılığı.
		 * @param stringSize Karakter sayısı ya da boyutu.
		 * @param fillerChar Karakter.
		 * @return Dolgulu metin.
		 */
		public static String padRight(Object value, int stringSize,
						char fillerChar) {
				String strVal = toStringValue(value);
				String returnThis;

				returnThis = nullToEmpty(strVal) + repeatChar(stringSize - lengthOf(strVal), fillerChar);

				return returnThis;
		}
		/**
		 * Veritabanı dosya adını kodlanmış biçimine dönüştürür.
		 *
		 * @param vFileName Dosya adı.
		 * @return Dönüşmüş dosya adı.
		 */
		public static String encodeDbFileName(String vFileName) {
				if (isEmpty(vFileName))
						return vFileName;

				if (vFileName.endsWith("Adm.sdb") ||
					vFileName.endsWith("A.sdb")) {
						return vFileName;
				}

				String vFolderPath = null;
				int lastSep        = -1;
				String separator = detectSeparator(vFileName);

				if (separator != null && (lastSep = vFileName.lastIndexOf(separator)) >= 0)
						vFolderPath = substringRange(vFileName, 0, lastSep);
				else
						vFolderPath = null;

				if (vFolderPath != null)
						vFileName = substringFrom(vFileName, lengthOf(vFolderPath) + 1);

				String vExt = null;
				int lastExt = vFileName.lastIndexOf(".");
				if (lastExt >= 0) {
						vExt = substringFrom(vFileName, lastExt + 1);
				}

				String checkCode = TextCodec.checkCode(vFileName);
				String prefix;

				prefix = (isEqualNullSafe(vExt, "stb") ? "T" :
							 (isEqualNullSafe(vExt, "sin") ? "X" :
							 (isEqualNullSafe(vExt, "sdt") ? "L" :
							 (isEqualNullSafe(vExt, "sdb") ? "D" :
							 "") ) ) );
				String returnThis = prefix + checkCode;
				if (vFolderPath != null)
						returnThis = vFolderPath + separator + returnThis;
				return returnThis;
		}

		/**
		 * Alt dizge dönüşümünde hataları önler.
		 *
		 * @param pwString Metin.
		 * @param startInclusive Başlangıç konumu.
		 * @return Sonuç.
		 */
		public static String substringFrom(String pwString, int startInclusive) {
				String returnThis = "";

				int totalLen = lengthOf(pwString);
				if (totalLen <= ZERO_INT)
						return pwString;

				if (startInclusive >= totalLen)
						return returnThis;

				try {
						returnThis=pwString.substring(startInclusive);
				} catch (Exception vEx) {
						returnThis = "";
				}
				return returnThis;
		}
		/**
		 * Alt dizge dönüşümünde hataları önler.
		 *
		 * @param pwString Metin.
		 * @param startInclusive Başlangıç konumu.
		 * @param endExclusive Bitiş konumu.
		 * @return Sonuç.
		 */
		public static String substringRange(String pwString, int startInclusive,
						int endExclusive) {
				String returnThis = "";
				int totalLen = lengthOf(pwString);

				if (totalLen <= ZERO_INT)
						return pwString;

				if (startInclusive >= totalLen)
						return returnThis;

				try {
						if (endExclusive > totalLen)
								endExclusive = totalLen;

						returnThis=pwString.substring(startInclusive, endExclusive);
				} catch (Exception vEx) {
						returnThis = "";
				}
				return returnThis;
		}
		/**
		 * Metinleri virgül koyarak birleştirir.
		 *
		 * @param text1 Metin.
		 * @param text2 Metin.
		 * @return Metin.
		 */
		public static String concatWithSeparator(String text1, String text2) {
				return concatWithSeparator(text1, ",", text2);
		}
		/**
		 * Metinleri bir ayraçla birleştirir.
		 *
		 * @param text1 Birinci değer.
		 * @param sep Metinler arasına konacak ayraç.
		 * @param text2 İkinci değer.
		 * @return Birleştirilmiş değer.
		 */
		public static String concatWithSeparator(String text1, String sep,
						String text2) {
				String returnThis = text1;
				if (isEmpty(returnThis))
						return text2;

				if (sep != null)
						returnThis += sep;

				if (text2 != null)
						returnThis += text2;
				return returnThis;
		}
		/**
		 * Yer tutuculu iletiyi birleştirir.
		 *
		 * @param vResKey Kaynak işareti.
		 * @param vArg1 Birinci değer.
		 * @param vArg2 İkinci değer.
		 * @param vArg3 Üçüncü değer.
		 * @return String.
		 */
		public static String formatMessage(String vResKey, String vArg1,
						String vArg2, String vArg3) {
				return formatMessage(vResKey, vArg1, vArg2, vArg3, null);
		}
		/**
		 * Yer tutuculu iletiyi birleştirir.
		 *
		 * @param vResKey Kaynak işareti.
		 * @param vArg1 Birinci değer.
		 * @param vArg2 İkinci değer.
		 * @param vArg3 Üçüncü değer.
		 * @param vArg4 Dördüncü değer.
		 * @return String
		 */
		public static String formatMessage(String vResKey, String vArg1,
						String vArg2, String vArg3, String vArg4) {
				String returnThis = getResource(vResKey);
				if (vArg1 == null)
						return returnThis;

				returnThis=replaceAll(returnThis, "{0}", vArg1);

				if (vArg2 == null)
						return returnThis;

				returnThis=replaceAll(returnThis, "{1}", vArg2);

				if (vArg3 == null)
						return returnThis;

				returnThis=replaceAll(returnThis, "{2}", vArg3);

				if (vArg4 == null)
						return returnThis;

				returnThis=replaceAll(returnThis, "{3}", vArg4);
				return returnThis;
		}
		/**
		 * Metinde anahtar=değer biçimindeki anahtarın değerini bulur.
		 *
		 * @param pwString Aranacak metin.
		 * @param pwSearchStr Anahtar.
		 * @param vCaseSensitive True ise büyük küçük harf ayrımı yapılır.
		 * @param pwDelimiters Değeri sonlandıran ayraç karakterleri.
		 * @return Değer; bulunamazsa null.
		 */
		public static String findValue(String pwString, String pwSearchStr,
						boolean vCaseSensitive, String pwDelimiters) {
				if (isEmpty(pwString) || isEmpty(pwSearchStr))
						return null;

				String returnThis = null;

				int pos = pwString.indexOf(pwSearchStr + "=");
				if (pos < 0) {
						if (vCaseSensitive)
								pos = -1;
						else
								pos = toLowerSafe(pwString).indexOf(toLowerSafe(pwSearchStr) + "=");

						if (pos < 0)
								return null;
				}

				if (pos >= 1) {
						char prev = pwString.charAt(pos - 1);
						if (pwDelimiters.indexOf(prev) < 0
										&& prev != '\n'
										&& prev != ' ') {
								return findValue(pwString.substring(pos + 1), pwSearchStr, vCaseSensitive, pwDelimiters);
						}
				}

				int starti;
				starti = pos + pwSearchStr.length() + 1;

				int curri  = starti, maxLen = pwString.length();
				char curCh = 0;

				while (curri < maxLen) {
						curCh = pwString.charAt(curri);
						if (pwDelimiters.indexOf(curCh) >= 0)
								break;

						curri += 1;
				}

				returnThis = pwString.substring(starti, curri);

				return returnThis;
		}
		/**
		 * Bayt dizisini okunabilir metne dönüştürür.
		 *
		 * @param pwErrLoc Metnin başına eklenecek etiket.
		 * @param pwByteArray Bayt dizisi.
		 * @param pwMaxLen Uzunluk.
		 * @return Metin karşılığı.
		 */
		public static String dumpBytes(String pwErrLoc, byte[] pwByteArray,
						int pwMaxLen) {
				int lByteLen = (pwByteArray == null ? 0 : pwByteArray.length);
				if (lByteLen == 0)
						return null;

				StringBuilder sb = new StringBuilder();
				if (pwErrLoc != null) {
						pwErrLoc += "Len:" + lByteLen + "/";
						sb.append(pwErrLoc);
				}
				int errLen = lengthOf(pwErrLoc);

				String bValue     = null;
				Byte   curByte    = null;

				for (int pos = 0; pos < lByteLen; pos++) {
						if (errLen > pwMaxLen)
								break;

						curByte = pwByteArray[pos];
						bValue  = curByte.toString();
						if (pos > 0)
								sb.append(",");
						sb.append(bValue);
						errLen += 1 + bValue.length();
				}
				bValue = sb.toString();
				bValue = truncateText(bValue, pwMaxLen);

				return bValue;
		}
		/**
		 * İstisnaya eşlik eden yığın izi metnini derler.
		 *
		 * @param vEx İstisna.
		 * @param vStackSize Yazılacak en çok yığın satırı sayısı.
		 * @return Metin.
		 */
		private static String describeStackTrace(final Throwable vEx,
						int vStackSize) {
				if (vEx == null)
						return null;

				StringBuilder sb = new StringBuilder();

				StackTraceElement[] traceLines = vEx.getStackTrace();
				int traceSize = (traceLines == null ? 0 : traceLines.length);
				if (traceSize <= vStackSize)
						vStackSize = traceSize;

				sb.append(LINE_SEPARATOR + "ExceptionDesc:" + LINE_SEPARATOR +
						vEx.toString());
				for (int tPos = 0; tPos < vStackSize; tPos++) {
						sb.append(LINE_SEPARATOR + " at " + traceLines[tPos]);
				}
				return sb.toString();
		}
		/**
		 * Sayısal veriyi metne dönüştürür.
		 *
		 * @param vBigDecimal Sayı.
		 * @param decimalDigitSize Sayı görünümü.
		 * @return Metin.
		 */
		public static String formatDecimal(BigDecimal vBigDecimal,
						String decimalDigitSize) {
				if (vBigDecimal == null)
						return null;

				return getNumberFormat(decimalDigitSize).format(
								vBigDecimal);
		}
		/**
		 * Zaman damgasını milisaniyeli görünümde metne dönüştürür.
		 *
		 * @param ts Zaman damgası.
		 * @return Tarih ve saat metni.
		 */
		private static String formatTimestamp(Timestamp ts) {
				return formatTimestamp(ts, getTimestampPattern());
		}
		/**
		 * Zaman damgasını belirli görünümde metne dönüştürür.
		 *
		 * @param ts Zaman damgası.
		 * @param datePattern Tarih görünümü.
		 * @return Tarih ve saat metni.
		 */
		public static String formatTimestamp(Timestamp ts, String datePattern) {
				return formatDate((Date) ts, datePattern);
		}
		/**
		 * Tarihi belirli görünümde metne dönüştürür.
		 *
		 * @param d Tarih.
		 * @param datePattern Tarih görünümü.
		 * @return Tarih metni.
		 */
		public static String formatDate(Date d, String datePattern) {
				if (d == null)
						return null;

				try {
						return newDateFormat(datePattern).format(d);
				} catch (Exception vEx) {
					throw new RuntimeException(vEx);
				}
		}
		/**
		 * Bayt dizisini okunabilir metne dönüştürür.
		 *
		 * @param pwByteArray Bayt dizisi.
		 * @param pwMaxLen Uzunluk.
		 * @return Metin karşılığı.
		 */
		public static String dumpBytes(byte[] pwByteArray, int pwMaxLen) {
				return dumpBytes("[BLOB]", pwByteArray, pwMaxLen);
		}
		/**
		 * Nesneyi BigDecimal türüne dönüştürür.
		 * <p>
		 * Başarısızsa verilen değer döner.
		 * </p>
		 *
		 * @param pwObj Numerik karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Numerik karşılığı.
		 */
		public static BigDecimal toBigDecimalOr(Object pwObj,
						BigDecimal fallback) {
				BigDecimal returnThis;
				// returnThis is useless if exception occurs
				try {
						returnThis = toBigDecimal(pwObj);
				} catch (Exception ex) {
						return fallback;
				}
				return returnThis;
		}
		/**
		 * Nesneyi SQL tarih türüne dönüştürür.
		 * <p>
		 * Başarısız olursa belirtilen geri dönüş değeri kullanılır.
		 * </p>
		 *
		 * @param pwObj Olası tarih değeri.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return SQL tipli tarih ya da geri dönüş değeri.
		 */
		private static java.sql.Date toSqlDateOr(Object pwObj,
						java.sql.Date fallback) {

				if (pwObj == null || pwObj instanceof java.sql.Date)
						return (java.sql.Date) pwObj;

				Date temp      = toDateOr(pwObj, (Date) fallback);
				if (temp == null)
						return (java.sql.Date) temp;

				java.sql.Date returnThis;
				if (temp instanceof java.sql.Date)
						returnThis = (java.sql.Date) temp;
				else
						returnThis = new java.sql.Date(temp.getTime());
				return returnThis;
		}
		/**
		 * İstisnayı SQL istisnası türüne dönüştürür.
		 * <p>
		 * SQL istisnası ise olduğu gibi döner.
		 * </p>
		 *
		 * @param pwErrLoc İstisnanın oluştuğu yer.
		 * @param vEx İstisna.
		 * @return SQL istisnası.
		 */
		public static SQLException toSqlException(String pwErrLoc, Exception vEx) {
				return toSqlException(pwErrLoc, vEx, false);
		}
		/**
		 * İstisnayı günlüğe yazarak SQL istisnası haline dönüştürür.
		 *
		 * @param pwErrLoc İstisnanın oluştuğu yer.
		 * @param vEx İstisna.
		 * @param detail Yığın izli açıklama üretilip üretilmeyeceği bilgisi.
		 * @return SQL istisnası.
		 */
		public static SQLException toSqlException(String pwErrLoc, Exception vEx,
						boolean detail) {
				SQLException returnThis = null;
				SqlLogger logger = SqlLogger.getInstance();

				if (vEx instanceof SQLException) {
						returnThis = (SQLException) vEx;
						String longStr = vEx.toString();
						if (pwErrLoc != null)
								longStr = pwErrLoc + "; " +longStr;

						logger.logWarning(longStr);
						return returnThis;
				}

				String errorString = null;

				if (detail)
						errorString = describeShort(vEx);
				else
						errorString = describeException(vEx);

				if (pwErrLoc != null)
						errorString = pwErrLoc + "; " + errorString;

				returnThis = new SQLException(errorString);
				logger.logSevere(errorString);

				return returnThis;
		}

		/**
		 * Olabiliyorsa nesneyi zaman damgasına dönüştürür.
		 * <p>Başarısız olursa verilen geri dönüş değeri kullanılır.</p>
		 *
		 * @param pwObj Olası tarih değeri
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Zaman Damgası veya null
		 */
		private static Timestamp toTimestampOr(Object pwObj, Timestamp fallback) {

				if (pwObj == null || pwObj instanceof Timestamp) {
						return (Timestamp) pwObj;
				}

				Date d = toDateOr(pwObj, (Date) fallback);

				if (d == null || d instanceof Timestamp) {
						return (Timestamp) d;
				} else {
						return new Timestamp(d.getTime());
				}
		}
		/**
		 * Belirli bir yerel biçim için numerik çevirici döndürür.
		 *
		 * @param loc Sayı yereli.
		 * @return Numerik biçimleyici.
		 */
		public static NumberFormat numberFormatFor(Locale loc) {
				return numberFormatWith(loc, (String) null);
		}
		/**
		 * Yerel biçim ve görünüme göre numerik çevirici üretir.
		 *
		 * @param loc Sayı yereli.
		 * @param pattern Sayı görünümü.
		 * @return Numerik biçimleyici.
		 */
		private static NumberFormat numberFormatWith(Locale loc, String pattern) {
				NumberFormat returnThis = NumberFormat.getInstance(loc);
				if (isNotEmpty(pattern)) {
						DecimalFormat df = (DecimalFormat) returnThis;
						df.applyPattern(pattern);
				}

				return returnThis;
		}
		/**
		 * Takvimin tarihine gün ekler.
		 *
		 * @param inCal Takvim.
		 * @param days Gün sayısı.
		 * @return Takvim.
		 */
		public static Calendar addDays(Calendar inCal, int days) {
				inCal.add(Calendar.DAY_OF_MONTH, days);
				return inCal;
		}
		/**
		 * Tarihi takvime dönüştürür.
		 *
		 * @param d Tarih.
		 * @return Takvim.
		 */
		public static Calendar toCalendar(Date d) {
				if (d == null)
						return null;
				Calendar returnThis = Calendar.getInstance();
				returnThis.setTime(d);
				return returnThis;

		}
		/**
		 * Nesneyi tarihe çevirir.
		 * <p>
		 * Geçersiz değerde belirlenen geri dönüş tarihi kullanılır.
		 * </p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Tarih.
		 */
		private static Date toDateOr(Object pwObj, Date fallback) {
				if (pwObj == null || pwObj instanceof Date) {
						return (Date) pwObj;
				}

				try {

						String dateStr = toText(pwObj);
						Date returnThis;
						if (pwObj instanceof String) {
								String pattern = detectDatePattern(dateStr);
								returnThis = parseTimestamp(fixDatePattern(dateStr, pattern), pattern);
						}
						else {
								returnThis  = Timestamp.valueOf(dateStr);
						}
						return returnThis;
				} catch (Exception ex) {
						return fallback;
				}

		}
		/**
		 * SQL tarihini tarih nesnesine çevirir.
		 *
		 * @param in SQL tarihi.
		 * @return Tarih.
		 */
		public static Date toUtilDate(java.sql.Date in) {
				if (in == null)
						return null;
				return toDate(in.getTime());
		}
		/**
		 * Tarihe belirli gün ekler ya da çıkarır.
		 *
		 * @param inDate Tarih.
		 * @param days Gün sayısı.
		 * @return Tarih.
		 */
		public static Date addDays(Date inDate, int days) {
				Calendar cal = toCalendar(inDate);

				if (cal == null)
						return null;

				cal.add(Calendar.DAY_OF_MONTH, days);
				return toDate(cal);
		}
		/**
		 * Nesneyi kısa tamsayıya dönüştürür.
		 * <p>Başarısızsa verilen değer döner.</p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @param fallback Dönüşüm başarısızsa dönecek değer.
		 * @return Kısa tamsayı karşılığı.
		 */
		public static short toShortOr(Object pwObj, short fallback) {
				int returnThis = (int) toLongOr(pwObj, fallback);
				return (short) returnThis;
		}
		/**
		 * Ondalık değerin bayt aralığına uyup uymadığını denetler.
		 *
		 * @param value Kontrol edilecek değer.
		 * @return True ise değer bayt aralığındadır.
		 */
		public static boolean fitsByte(double value) {
				return (value <= Byte.MAX_VALUE &&
								value >= Byte.MIN_VALUE);
		}
		/**
		 * Nesnelerin eşitliğini boş değerlere dayanıklı biçimde denetler.
		 *
		 * @param pwVal1 Birinci değer.
		 * @param pwVal2 İkinci değer.
		 * @return True ise değerler eşittir.
		 */
		public static boolean isEqualNullSafe(Object pwVal1, Object pwVal2) {
				boolean returnThis;

				if (pwVal1 == null && pwVal2 == null)
						return true;
				else if (pwVal1 == null || pwVal2 == null)
						return false;

				returnThis = pwVal1.equals(pwVal2);
				return returnThis;
		}
		/**
		 * INI içeriğini dosyaya yazar.
		 * <p>Boş bölüm atlanır; değer yoksa yalnız anahtar yazılır.</p>
		 *
		 * @param pwIniFilePath Dosya yolu.
		 * @param pwIniHashMap INI yapısı.
		 * @param inIniEncoded Şifreli.
		 * @return İşlem başarılıysa true döner.
		 * @throws Exception yazma hatasında
		 */
		public static boolean writeIniFile(String pwIniFilePath,
						HashMap pwIniHashMap, boolean inIniEncoded) throws Exception {
				if (pwIniHashMap == null)
						return false;

				StringBuilder sb = new StringBuilder();
				boolean any = false;

				Set pwIniMapSet = pwIniHashMap.keySet();
				for (Object sectionKey : pwIniMapSet) {
						String pwSectionName = (String) sectionKey;
						HashMap        pwSectionMap =
										(HashMap) pwIniHashMap.get(pwSectionName);
						if (pwSectionMap == null ||
										pwSectionMap.isEmpty())
								continue;

						if (any)
								sb.append(LINE_SEPARATOR);
						any = true;

						if (inIniEncoded)
								pwSectionName = TextCodec.encodeKey(
												pwSectionName);

						sb.append(pwSectionName + LINE_SEPARATOR);

						Object pwIniValObj      = null;
						String pwIniVal         = null;
						Object pwIniKeyObj      = null;
						String pwIniLine        = null;

						Set sectionKeys = pwSectionMap.keySet();
						for (Object iniIterObj : sectionKeys) {
								pwIniKeyObj            = iniIterObj;
								String pwIniKeyStr = (String) pwIniKeyObj;
								pwIniValObj            =
												pwSectionMap.get(pwIniKeyObj);
								pwIniVal               = toStringValue(pwIniValObj);
								pwIniLine              = pwIniKeyStr;
								if (pwIniVal != null)
										pwIniLine += "=" + pwIniVal;
								if (inIniEncoded)
										pwIniLine = TextCodec.encodeKey(pwIniLine);
								sb.append(pwIniLine + LINE_SEPARATOR);
						}
				}

				String fileContent   = sb.toString();
				return FileUtils.writeFile(pwIniFilePath,
								fileContent);
		}

		/**
		 Decimal değerin uzun tamsayıya sığıp sığmadığını denetler.

		 @param decVal Ondalık değer.

		 @return True ise sığmaktadır.
		 */
		public static boolean fitsLong(BigDecimal decVal) {
				boolean returnThis = false;
				if (decVal == null)
						return true;

				int diffWithMax = decVal.compareTo(MAX_LONG_DECIMAL);
				if (diffWithMax > 0)
						return returnThis;

				int diffWithMin = decVal.compareTo(MIN_LONG_DECIMAL);
				if (diffWithMin < 0)
						return returnThis;

				return (!returnThis);

		}
		/**
		 Sayısal değerin tam kısım uzunluğunun kabul edilebilir olup olmadığını denetler.

		 @param vBigDecimal Kontrol edilecek sayı.
		 @param vColumnType İzin verilen uzunluk.

		 @return True ise uzunluk uygundur.
		 */

		public static boolean fitsLength(BigDecimal vBigDecimal, int vColumnType) {
				boolean returnThis = true;
				returnThis = lengthAtMost(toText(vBigDecimal), vColumnType);
				return returnThis;
		}

		/**
		 Dizilerin aynı nesnelere ve aynı sıraya sahip olup olmadığını denetler.

		 @param a İlk dizi.
		 @param b İkinci dizi.

		 @return True ise diziler eşittir.
		 */
		public static boolean arraysEqual(Object[] a, Object[] b) {
				boolean returnThis = false;

				if (a == null && b == null)
						return true;

				if (a == null || b == null)
						return returnThis;
				int anum = lengthOf(a);
				if (anum != lengthOf(b))
						return returnThis;

				for (int pos = 0; pos < anum; pos++) {
						if (isNotEqual(a[pos], b[pos]))
								return returnThis;

				}

				return true;
		}
		/**
		 Ondalık sayının ondalık kısmını yuvarlayarak döndürür.

		 @param pwVal Ondalık sayı.
		 @param decimalCheckLen Yuvarlamadaki ondalık basamak sayısı.

		 @return Ondalık kısım.
		 */
		public static double truncateNumber(Number pwVal, int decimalCheckLen) {
				double returnThis = 0;
				String val = toText(pwVal);

				String numericVal = substringAfter(val, ".");
				if (numericVal == null)
						return 0;

				String zeroVal = "0.";
				if (val.startsWith("-"))
						zeroVal = "-" + zeroVal;

				val = zeroVal + numericVal;
				returnThis = Double.parseDouble(val);
				returnThis = roundTo(returnThis, decimalCheckLen);

				return returnThis;
		}
		/**
		 İlk on karakter içinde harf, rakam, boşluk ve iki nokta dışındaki ilk karakterin konumunu döndürür.

		 @param vArg Metin.

		 @return Konum; yoksa -1.
		 */
		private static int firstInvalidIndex(String vArg) {
				char curch;

				int len = lengthOf(vArg);
				if (len > 10)
						len = 10;

				for (int pos = 0; pos < len; pos++) {
						curch = vArg.charAt(pos);
						if (curch >= '0' && curch <= '9') {
						} else if (curch >= 'A' && curch <= 'Z') {
						} else if (curch >= 'a' && curch <= 'z') {
						} else if (curch == ' ' || curch == ':') {
						} else
								return pos;
				}

				return -1;
		}
		/**
		 Ayraçla parçalanmış alanların eşleşen konumunu döndürür.

		 @param pText Ayrılacak metin.
		 @param pSeparator Ayraç metni.
		 @param pContainsText Aranan değer.

		 @return Konum.
		 */
		public static int indexOfSplit(String pText, String pSeparator,
						String pContainsText) {
				String[] targetSplit = splitBy(pText, pSeparator);
				return indexOfItem(targetSplit, pContainsText);
		}
		/**
		 Takvimdeki saat bilgisini döndürür.

		 @param cal Takvim.

		 @return Takvimdeki saat bilgisi.
		 */
		public static int getHourOfDay(Calendar cal) {
				return cal.get(Calendar.HOUR_OF_DAY);
		}
		/**
		 Tarih ile güncel tarih arasındaki gün farkını hesaplar.

		 @param pivotDate Gün hesaplanacak tarih.

		 @return Tarih farkı.
		 */
		public static int daysUntilNow(Date pivotDate) {
				return daysBetween(pivotDate, (Date) null);
		}
		/**
		 İki tarih arasındaki saat farkını döndürür.

		 @param d1 Birinci tarih.
		 @param d2 İkinci tarih.

		 @return Saat farkı.
		 */
		public static int hoursBetween(Date d1, Date d2) {
				int returnThis = 0;
				double diff = millisBetween(d1, d2);
				returnThis=(int) (diff / (double) MILLIS_PER_HOUR);

				return returnThis;
		}
		/**
		 Verilen zamandan bu yana geçen dakikayı döndürür.

		 @param startTime Başlangıç zamanı.

		 @return Dakika farkı.
		 */
		public static long minutesSince(long startTime) {
				long endTime   = System.currentTimeMillis();
				return minutesBetween(startTime, endTime);
		}
		/**
		 Uygulama klasörünün yolunu önbellekten ya da depolama klasöründen döndürür.

		 @return Uygulama klasörü.
		 */
		public static String getAppDir() {
				String dir = cachedAppDir;
				if (dir != null)
						return dir;

				String homeDir = getBaseDir();
				String sep     = detectSeparator(homeDir);
				cachedAppDir  = (homeDir + sep + PRODUCT_SUFFIX);
				return cachedAppDir;
		}
		/**
		 İstisna açıklamasını beş yığın satırıyla üretir.

		 @param vEx İstisna.

		 @return Açıklama.
		 */
		private static String describeShort(Exception vEx) {
				return describeException(vEx, 5);
		}

		/**
	 Metnin sağına boşluk ekler.
	 *
	 * @param value Metin.
	 * @param stringSize Karakter sayısı ya da boyutu.
	 * @return Dolgulu metin.
	 */
		public static String padRightSpaces(Object value, int stringSize) {
				return padRight(value, stringSize, ' ');
		}
		/**
	 Metnin soluna dolgu karakteri ekler.
	 *
	 * @param value Metin.
	 * @param stringSize Karakter sayısı ya da boyutu.
	 * @param fillerChar Karakter.
	 * @return Dolgulu metin.
	 */
		public static String padLeft(Object value, int stringSize, char fillerChar) {
				String strVal = toStringValue(value);
				String returnThis;

				returnThis = repeatChar(stringSize - lengthOf(strVal), fillerChar) + nullToEmpty(strVal);

				return returnThis;
		}
		/**
		 Zaman damgasını sıfır saat kısmını atarak metne dönüştürür.

		 @param ts Zaman damgası.

		 @return Tarih metni.
		 */
		public static String formatTimestampClean(Timestamp ts) {
				return stripZeroTime(formatTimestamp(ts));
		}
		/**
		 Bayt dizisini metne çevirir; uzunluk verilmezse 100 karakterle sınırlar.

		 @param value Byte.
		 @param pwMaxLen Uzunluk.

		 @return Metin karşılığı.
		 */
		private static String dumpBytesOrDefault(byte[] value, int pwMaxLen) {
				int len         = (pwMaxLen > 0 ? pwMaxLen : 100);
				return dumpBytes(value, len);
		}
		/**
		 Dizileri virgül ayraçlı metin haline getirir.

		 @param args Dizi.

		 @return Virgüllü metin.
		 */
		public static String joinComma(Object[] args) {
				int len = lengthOf(args);
				if (len == 0)
						return null;

				StringBuilder sb = new StringBuilder(toText(args[0]));
				for (int pos = 1; pos < len; pos++) {
						sb.append("," + args[pos]);
				}

				return sb.toString();
		}
		/**
		 Nesneyi ondalık değere çevirir.

		 @param pwObj Nesne.

		 @return Ondalıklı sayı.
		 */
		public static BigDecimal toBigDecimal(Object pwObj) {
				BigDecimal returnThis;
				if (pwObj == null || pwObj instanceof BigDecimal) {
						return (BigDecimal) pwObj;
				}

				if (isFloatingPoint(pwObj)) {
						returnThis = (BigDecimal.valueOf(((Number) pwObj).doubleValue())
						.setScale(10, BigDecimal.ROUND_HALF_UP));
						return returnThis;
				} else if (pwObj instanceof BigInteger) {
						returnThis = new BigDecimal((BigInteger) pwObj);
						return returnThis;
				}

				if (isNumber(pwObj)) {
						returnThis = BigDecimal.valueOf(((Number) pwObj).longValue());
						return returnThis;
				}

				String valText = String.valueOf(pwObj.toString());
				returnThis = new BigDecimal(valText);

				return returnThis;
		}
		/**
		 Güncel tarihe belirtilen gün kadar ekler.

		 @param fromNow Bugünden gün sayısı.

		 @return Takvim.
		 */
		public static Calendar addDaysFromNow(int fromNow) {
				Calendar returnThis = Calendar.getInstance();
				returnThis = addDays(returnThis, fromNow);

				return returnThis;
		}
		/**
		 Takvime saat ekler.

		 @param c Takvim.
		 @param hours Saat değeri.

		 @return Takvim sonucu.
		 */
		public static Calendar addHours(Calendar c, int hours) {
				c.add(Calendar.HOUR_OF_DAY, hours);
				return c;
		}
		/**
		 Ondalık değerin tamsayı aralığına uyup uymadığını denetler.

		 @param value Kontrol edilecek değer.

		 @return True ise değer uygundur.
		 */
		public static boolean fitsInt(double value) {
				return (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE);
		}
		/**
		 Nesnelerin eşitliğini boş değerlere karşı güvenli biçimde  denetler.

		 @param pwVal1 Birinci değer.
		 @param pwVal2 İkinci değer.

		 @return True ise değerler eşit değildir.
		 */
		public static boolean isNotEqual(Object pwVal1, Object pwVal2) {
				return !isEqualNullSafe(pwVal1, pwVal2);

		}
		/**
		 Metnin nokta öncesi uzunluğunun belirli sınırı aşıp aşmadığını denetler.

		 @param pwString İçeriği kontrol edilecek metin.
		 @param pwMaxLen Tavan uzunluğu.

		 @return True ise uzunluk sınırı aşmaz.
		 */
		public static boolean lengthAtMost(String pwString, int pwMaxLen) {
				Integer len = null;
				boolean returnThis = false;

				if (pwString == null)
						return true;

				String basePart = substringBefore(pwString, ".");
				if (basePart == null)
						basePart = pwString;

				len = lengthOf(basePart);
				if (len > pwMaxLen)
						return returnThis;
				else
						return (!returnThis);

		}
		/**
		 Metinlerin büyük küçük harf duyarsız aynılığını güvenli biçimde denetler.

		 @param string1 Birinci değer.
		 @param string2 İkinci değer.

		 @return True ise metinler eşittir.
		 */
		public static boolean equalsIgnoreCaseSafe(String string1, String string2) {
				boolean returnThis;

				if (string1 == null && string2 == null)
						return true;
				else if (string1 == null || string2 == null)
						return false;

				returnThis = string1.equalsIgnoreCase(string2);
				return returnThis;
		}
		/**
		 Takvimdeki dakika bilgisini döndürür.

		 @param c Takvim.

		 @return Takvimdeki dakika bilgisi.
		 */
		public static int getMinute(Calendar c) {
				return c.get(Calendar.MINUTE);
		}
		/**
		 Tarih ile güncel tarih arasındaki farkı saatlik değer olarak hesaplar.

		 @param pivotDate Saat hesaplanacak tarih.

		 @return Saat farkı.
		 */
		public static int hoursUntilNow(Date pivotDate) {
				return hoursBetween(pivotDate, (Date) null);
		}
		/**
		 İki tarih arasındaki zaman farkını milisaniye olarak döndürür.

		 @param d1 Birinci tarih.
		 @param d2 İkinci tarih.

		 @return Milisaniye farkı.
		 */
		public static long millisBetween(Date d1, Date d2) {
				Date d1safe = (d1 == null ? now() : d1);
				Date d2safe = (d2 == null ? now() : d2);

				return d2safe.getTime() - d1safe.getTime();
		}
		/**
		 Nesne null ise alternatifini döndürür.

		 @param value Nesne karşılığı.
		 @param value2 Nesne karşılığı.

		 @return Olası değer.
		 */
		public static Object firstNonNull(Object value, Object value2) {
				return (value == null ? value2 : value);
		}
		/**
		 Belirtilen sayıda boşluk içeren dolgu metni üretir.

		 @param howMany Boşluk sayısı.

		 @return Boşluklar.
		 */
		public static String spaces(int howMany) {
				return repeatChar(howMany, ' ');
		}
		/**
		 Nanozamanı okunabilir tarih metnine çevirir.

		 @param vTimeNanos Nanozaman.

		 @return Tarih ve saat metni.
		 */
		public static String formatNanos(long vTimeNanos) {
				long   vMilis = nanosToMillis(vTimeNanos);
				String dStr  =
								formatTimestamp(new Timestamp(vMilis), getTimestampPattern());
				vTimeNanos -= (vMilis * NANOS_PER_MILLI);

				if (vTimeNanos > 0) {
						dStr += "(+" + vTimeNanos + ")";
				}
				return dStr;
		}
		/**
		 Metnin soluna boşluk ekler.

		 @param value Nesne karşılığı.
		 @param stringSize Karakter sayısı ya da boyutu.

		 @return Doldurulmuş metin.
		 */
		public static String padLeftSpaces(Object value, int stringSize) {
				return padLeft(value, stringSize, ' ');
		}
		/**
		 Dosya yolunda `/` veya `\` hangisi kullanılmışsa onu döndürür.

		 @param vStr Yol.

		 @return Ayırıcı.
		 */
		public static String detectSeparator(String vStr) {
				String returnThis = null;

				if (isEmpty(vStr))
						return returnThis;

				if (vStr.contains("/"))
						returnThis = "/";
				else if (vStr.contains("\\"))
						returnThis = "\\";
				else
						returnThis = null;
				return returnThis;
		}
		/**
		 Metni uzunluğu aşarsa belirtilen sınıra kırpar.

		 @param pwString Kırpılacak metin.
		 @param pwMaxLen Tavan uzunluğu.

		 @return Kırpılmış metin.
		 */
		public static String truncateText(String pwString, int pwMaxLen) {
				String clipped = trimText(pwString);
				if (lengthOf(clipped) > pwMaxLen)
						clipped = clipped.substring(0, pwMaxLen);
				return clipped;
		}

		/**
		 Metin içindeki ";" veya "&" ile ayrılmış atamadan değeri çeker.

		 @param pwString Ayar metni.
		 @param pwKey Aranan anahtar.

		 @return Değer.
		 */
		public static String findSetting(String pwString, String pwKey) {
				String DLLKS_PROPS = ";&";

				return findValue(pwString, pwKey, true,
								DLLKS_PROPS);
		}
		/**
		 Yer tutuculu iletiyi birleştirir.

		 @param vResKey Kaynak işareti.
		 @param vArg1 Birinci değer.
		 @param vArg2 İkinci değer.

		 @return String.
		 */
		public static String formatMessage(String vResKey, String vArg1,
						String vArg2) {
				return formatMessage(vResKey, vArg1, vArg2, null, null);
		}
		/**
		 Güvenli biçimde ondalık sayıya çevirir.

		 @param value Nesne karşılığı.

		 @return Ondalık karşılığı.
		 */
		public static BigDecimal toBigDecimalOrNull(Object value) {
				return toBigDecimalOr(value, (BigDecimal) null);
		}
		/**
		 Takvime dakika ekler.

		 @param c Takvim.
		 @param minutes Dakika değeri.

		 @return Takvim sonucu.
		 */
		public static Calendar addMinutes(Calendar c, int minutes) {
				c.add(Calendar.MINUTE, minutes);
				return c;
		}
		/**
		 Önbelleğe alınmış güncel tarihin nesnesini döndürür.

		 @return Güncel tarih.
		 */
		public static Date getCachedNow() {
				if (cachedDate == null)
						cachedDate = now();

				return cachedDate;
		}
		/**
		 Ondalık değerin kısa tamsayı aralığına uyup uymadığını denetler.

		 @param value Kontrol edilecek değer.

		 @return True ise değer uygundur.
		 */
		public static boolean fitsShort(double value) {
				return (value <= Short.MAX_VALUE && value >= Short.MIN_VALUE);
		}
		/**
		 Nesneyi güvenli biçimde bayta çevirir.

		 @param value Nesne karşılığı.

		 @return Bayt karşılığı.
		 */
		public static byte toByteOrZero(Object value) {
				return toByteOr(value, (byte) 0);
		}
		/**
		 Sayıyı iki ondalık basamağa yuvarlar.

		 @param value yuvarlanacak değer

		 @return iki ondalık basamaklı yuvarlanmış değer
		 */
		public static double roundTwo(double value) {
				return roundTo(value, 2);
		}
		/**
		 Metni ayraçlarına göre seçilen yerel biçimle ondalık sayıya çevirir.

		 @param pwVal Metin.

		 @return Ondalık değer.
		 @throws Exception metin sayı değilse
		 */
		public static double parseLocalDouble(String pwVal) throws Exception {
				Locale      ccTR          = TURKISH_LOCALE;
				Locale      cNONTR        = ENGLISH_LOCALE;

				int    lastDot  = pwVal.lastIndexOf(".");
				int    lastComa = pwVal.lastIndexOf(",");

				int    len         = 0;
				String strAfterSep = null;
				Locale currentLocale = null;

				if (lastDot < 0 && lastComa < 0) {
						currentLocale  = getLocale();
				} else if (lastDot >= 0 && lastComa >= 0) {
						if (lastDot < lastComa)
								currentLocale = ccTR;
						else
								currentLocale = cNONTR;
				} else if (lastDot >= 0) {
						strAfterSep = substringFrom(pwVal, lastDot + 1);
						len         = lengthOf(strAfterSep);
						if (len == 3)
								currentLocale = ccTR;
						else
								currentLocale = cNONTR;
				} else {
						strAfterSep = substringFrom(pwVal, lastComa + 1);
						len         = lengthOf(strAfterSep);
						if (len != 3)
								currentLocale = ccTR;
						else
								currentLocale = cNONTR;
				}

				return numberFormatFor(currentLocale).parse(pwVal).doubleValue();
		}
		/**
		 İki tarih metni arasındaki gün farkını döndürür.

		 @param curVersionStr Başlangıç tarihi metni.
		 @param prevVersionStr Bitiş tarihi metni; çözümlenemezse güncel tarih.

		 @return Gün farkı.
		 */
		public static int compareVersions(String curVersionStr,
						String prevVersionStr) {
				Date     currentVersionDate = null;
				Date     prevVersionDate    = null;

				currentVersionDate = parseDate(curVersionStr);
				prevVersionDate    = parseDate(prevVersionStr);

				return daysBetween(currentVersionDate, prevVersionDate);
		}
		/**
		 Takvimdeki ay bilgisini döndürür.

		 @param cal Takvim.

		 @return Takvimdeki ay bilgisi.
		 */
		public static int getMonth(Calendar cal) {
				return cal.get(Calendar.MONTH) + 1;
		}
		/**
		 Takvime ay ekler.

		 @param c Takvim.
		 @param months Ay değeri.

		 @return Takvim sonucu.
		 */
		public static Calendar addMonths(Calendar c, int months) {
				c.add(Calendar.MONTH, months);
				return c;
		}
		/**
		 Nesneyi gerekirse kırparak metin karşılığına çevirir.

		 @param pwObj Dönüştürülecek değer.
		 @param pwMaxLen Uzunluk.

		 @return Metin.
		 */
		public static String toTruncatedText(Object pwObj, int pwMaxLen) {
				String returnThis;
				if (pwObj == null)
						return null;

				if (pwObj instanceof String) {
						String valStr     = (String) pwObj;
						if (pwMaxLen <=ZERO_INT)
								return valStr;

						returnThis=truncateText(valStr, pwMaxLen);
						return returnThis;
						}
				if (pwObj instanceof byte[]) {
						returnThis = dumpBytesOrDefault((byte[]) pwObj, pwMaxLen);
						return returnThis;
				}

				returnThis  = String.valueOf(pwObj.toString());
				return returnThis;
		}
		/**
		 Metni kısıtlanan uzunlukta nokta işaretiyle kırpar.

		 @param pwString Kırpılacak metin.
		 @param pwMaxLen Tavan uzunluğu.

		 @return Kırpılmış metin.
		 */
		public static String truncateWithDots(String pwString, int pwMaxLen) {
				String clipped       = trimText(pwString);
				boolean  needsEllipsis = pwMaxLen > 2 && lengthOf(clipped) > pwMaxLen;
				if (needsEllipsis)
						clipped = clipped.substring(0, pwMaxLen - 2) + "..";
				return clipped;
		}

		/**
		 Metin içindeki alt dizgenin tamamını başka bir metinle değiştirir.

		 @param pwStringToExplore Hedef metin.
		 @param pwStringToSearch Aranan dizge.
		 @param pwStringForReplace Yeni metin.

		 @return Değiştirilmiş metin.
		 */
		public static String replaceAll(String pwStringToExplore, String pwStringToSearch,
						String pwStringForReplace) {
				if (isEmpty(pwStringToExplore) || isEmpty(pwStringToSearch))
						return pwStringToExplore;

				if (pwStringForReplace == null)
						return pwStringToExplore;

				int startPos = 0;
				final int MAX_REPLACE_COUNT = 0x7fff;
				/* max replace count */
				String currentText = pwStringToExplore;
				for (int cursor = 0; cursor < MAX_REPLACE_COUNT; cursor++) {
						int searchStart = currentText.indexOf(pwStringToSearch, startPos);
						if (searchStart < 0)
								break;

						String leftPart = substringRange(currentText, 0, searchStart);
						String rightPart = substringFrom(currentText, searchStart +
										pwStringToSearch.length());
						currentText        = leftPart + pwStringForReplace + rightPart;

						startPos=searchStart+pwStringForReplace.length();
				}

				return currentText;
		}
		/**
		 Tarihi SQL tarihine çevirir.

		 @param d Tarih.

		 @return SQL tarihi.
		 */
		public static java.sql.Date toSqlDate(Date d) {
				if (d == null)
						return null;
				return new java.sql.Date(d.getTime());
		}
		/**
		 Milisaniyeyi zaman damgasına çevirir.

		 @param millis Milisaniye.

		 @return Zaman damgası.
		 */
		public static Timestamp toTimestamp(long millis) {
				return new Timestamp(millis);
		}

		/**
		 Sistemin bölge ayarına göre tarih ve tarih-saat görünümlerini belirler.
		 Türkçe yerelde ya da uygun ayraç bulunamazsa varsayılan görünümler kullanılır.
		 */
		private static void detectDatePatterns() {
				String dateTimePattern;

				if (!isTurkishLocale()) {
						// Sistemin kısa tarih görünümü alınır.
						DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

						String englishDatePattern = null;

						if (df instanceof SimpleDateFormat) {
								englishDatePattern = ((SimpleDateFormat) df).toPattern();
						}

						int    len     = lengthOf(englishDatePattern);
						char   curChar = 0;

						short yearLen = 0;
						char  p1      = 0;
						boolean spaceFound = false;
						for (int pos = 0; pos < len; pos++) {
								curChar=englishDatePattern.charAt(pos);
								if (curChar == YEAR_CHAR) {
										yearLen += 1;
								} else if (curChar == ' ') {
										spaceFound = true;
								} else if (curChar >= 'a' && curChar <= 'z') {
								} else if (curChar >= 'A' && curChar <= 'Z') {
								} else if (curChar >= '0' && curChar <= '9') {
								} else {
										if (p1 == 0) {
												p1 = curChar;
										}
								}
						}
						if (spaceFound) {
								String spaceReplacement;

								if (p1 <= 0) {
										spaceReplacement = DOT;
										p1      = DOT.charAt(0);
								} else {
										spaceReplacement = "";
								}
								englishDatePattern = replaceAll(englishDatePattern, " ", spaceReplacement);
						}
						if (p1 > 0) {
								if (yearLen != 4 && yearLen > 0)
										englishDatePattern = replaceFirst(englishDatePattern, repeatChar(yearLen,
														YEAR_CHAR), repeatChar(4, YEAR_CHAR));
								cachedDatePattern        = englishDatePattern;
								dateTimePattern =
												englishDatePattern + " " + TIME_PATTERN;

						} else {
								cachedDatePattern = DATE_PATTERN;
								dateTimePattern = DATE_TIME_PATTERN;
						}
				} else {
						cachedDatePattern = DATE_PATTERN;
						dateTimePattern = DATE_TIME_PATTERN;
				}
				cachedDateTimePattern = dateTimePattern;
		}
		/**
		 Ondalık değeri yuvarlayıp tamsayıya dönüştürür.

		 @param vDouble Ondalık değer.

		 @return Yuvarlanmış tamsayı.
		 */
		public static int roundToInt(double vDouble) {
				return (int) roundToLong(vDouble);
		}
		/**
		 İki tarih metni arasındaki saat farkını döndürür.

		 @param curVersionStr Başlangıç tarihi metni.
		 @param prevVersionStr Bitiş tarihi metni; çözümlenemezse güncel tarih.

		 @return Saat farkı.
		 */
		public static int compareIgnoreCase(String curVersionStr,
						String prevVersionStr) {
				Date     currentVersionDate = null;
				Date     prevVersionDate          = null;

				currentVersionDate = parseDate(curVersionStr);
				prevVersionDate          = parseDate(prevVersionStr);

				return hoursBetween(currentVersionDate, prevVersionDate);
		}
		/**
		 Takvimdeki saniye bilgisini döndürür.

		 @param c Takvim.

		 @return Takvimdeki saniye bilgisi.
		 */
		public static int getSecond(Calendar c) {
				return c.get(Calendar.SECOND);
		}
		/**
		 Günün tarihinden yönetici doğrulama sayısını üretir.

		 @return Doğrulama sayısı.
		 */
		private static long computeCheckValue() {
				final int DAY_KEY      = 1453;
				
				String dateKeyStr    =
								YEAR_PATTERN + MONTH_PATTERN + DAY_PATTERN;
				long   dateKey       =
								toLong(formatDate(ValueUtil.now(), dateKeyStr));
				long   truncatedKey = dateKey * dateKey;
				truncatedKey /= DAY_KEY;

				return truncatedKey;
		}
		/**
		 Byte nesnesine dönüştürür.
		 * <p>Dönüşüm başarısızsa null döner.</p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @return Byte karşılığı.
		 */
		public static Byte toByteOrNull(Object pwObj) {
				return toByteBoxedOr(pwObj, (Byte) null);
		}
		/**
		 Tarih metnine en uygun görünümü seçer.

		 @param pwString Tarih metni.

		 @return Tarih görünümü.
		 */
		public static String detectDatePattern(String pwString) {

				if (lengthOf(pwString) <= 11)
						return getDatePattern();

				int dashPos = pwString.lastIndexOf(":");
				if (dashPos > 0) {
						if (pwString.indexOf(".", dashPos + 1) > 0)
								return getTimestampPattern();
				}

				return getDateTimePattern();
		}
		/**
		 Metinde alt dizgenin ilk bulunuşunu değiştirir.

		 @param pwString Hedef metin.
		 @param pwStringToSearch Aranan dizge.
		 @param pwStringForReplace Yeni metin.

		 @return Değiştirilmiş metin.
		 */
		public static String replaceFirst(String pwString, String pwStringToSearch,
						String pwStringForReplace) {
				if (isEmpty(pwString))
						return pwString;

				int pos = pwString.indexOf(pwStringToSearch);
				if (pos < 0)
						return pwString;

				String returnThis = substringRange(pwString, 0, pos);

				returnThis += pwStringForReplace +
								substringFrom(pwString, pos + pwStringToSearch.length());
				return returnThis;
		}
		/**
		 Tarihi gece yarısı SQL tarihine çevirir.

		 @param date Tarih.

		 @return SQL tarihi.
		 */
		public static java.sql.Date toMidnightSqlDate(Date date) {
				Calendar cal = toCalendar(date);
				if (cal == null)
						return null;

				truncateTime(cal);
				return new java.sql.Date(cal.getTimeInMillis());
		}
		/**
		 Takvime saniye ekler.

		 @param c Takvim.
		 @param seconds Saniye değeri.

		 @return Takvim sonucu.
		 */
		public static Calendar addSeconds(Calendar c, int seconds) {
				c.add(Calendar.SECOND, seconds);
				return c;
		}
		/**
		 Milisaniyeyi tarihe çevirir.

		 @param millis Milisaniye.

		 @return Tarih.
		 */
		public static Date toDate(long millis) {
				return new Date(millis);
		}
		/**
		 Nesneyi ondalık sayıya çevirir.
		 * <p>Dönüşüm başarısızsa sıfır döner.</p>
		 *
		 * @param pwObj Numerik karşılığı.
		 * @return Numerik karşılığı.
		 */
		public static double toDoubleOrZero(Object pwObj) {
				return toDoubleOr(pwObj, (double) 0);
		}
		/**
		 Tarih metninden bu yana geçen gün sayısını döndürür.

		 @param nextVersionStr Tarih metni.

		 @return Gün farkı.
		 */
		public static int compareVersions(String nextVersionStr) {
				return compareVersions(nextVersionStr, null);
		}
		/**
		 Takvimdeki haftanın gün numarasını döndürür.
		 <p>
		 1=pazartesi, 7=pazar
		 </p>

		 @param c Takvim.

		 @return Hafta günü.
		 */
		public static int getDayOfWeek(Calendar c) {
				final int curCalendarValue = c.get(Calendar.DAY_OF_WEEK);

				int returnThis = curCalendarValue;
				if (returnThis != 1) {
						returnThis -= 1;
				} else {
						returnThis = 7;
						}
				return returnThis;
		}
		/**
		 Ondalık değeri yuvarlayıp uzun tamsayıya dönüştürür.

		 @param vDouble Ondalık değer.

		 @return Yuvarlanmış tamsayı.
		 */
		public static long roundToLong(double vDouble) {
				return Math.round(vDouble);
		}
		/**
		 Metinde ilgili alt dizgenin son bulunuşundan sonraki kısmı döndürür.

		 @param pwString Hedef metin.
		 @param pwStringToSearch Aranan dizge.

		 @return Altdizge.
		 */
		public static String substringAfterLast(String pwString,
						String pwStringToSearch) {
				if (isEmpty(pwString) || isEmpty(pwStringToSearch))
						return null;

				int pos = pwString.lastIndexOf(pwStringToSearch);
				if (pos < ZERO_INT)
						return null;

				return substringFrom(pwString, pos + lengthOf(pwStringToSearch));
		}
		/**
		 Tarihe milisaniyesini temizleyerek SQL tarihi üretir.

		 @param date Tarih.

		 @return SQL tarihi.
		 */
		public static java.sql.Date toSqlDateNoMillis(Date date) {
				if (date == null)
						return null;

				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.set(Calendar.MILLISECOND, 0);
				return new java.sql.Date(cal.getTimeInMillis());
		}
		/**
		 Güncel tarih için milisaniyesi temizlenmiş takvim üretir.

		 @return Güncel takvim.
		 */
		private static Calendar calendarNoMillis() {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MILLISECOND, 0);
				return cal;
		}
		/**
		 Nanozamanı tarihe çevirir.

		 @param vTimeNanos Nanozaman.

		 @return Tarih.
		 */
		public static Date toDateFromNanos(long vTimeNanos) {
				return toDate(nanosToMillis(vTimeNanos));
		}
		/**
		 Takvimdeki yıl bilgisini döndürür.

		 @param c Takvim.

		 @return Takvimdeki yıl bilgisi.
		 */
		public static int getYear(Calendar c) {
				return c.get(Calendar.YEAR);
		}
		/**
		 Nesneyi güvenli biçimde ondalık sayıya çevirir.

		 @param pwObj Nesne karşılığı.
		 @return Ondalık karşılığı.
		 */
		public static Double toDoubleOrNull(Object pwObj) {
				return toDoubleBoxedOr(pwObj, (Double) null);
		}
		/**
		 INI dosyasının beklenen konumdaki yolunu döndürür.

		 @return INI yolu.
		 */
		protected static String getIniPath() {
				String ini = cachedIniPath;
				if (ini != null)
						return ini;

				String appDir = getAppDir();
				String sep    = detectSeparator(appDir);
				ini           = (appDir + sep + CONFIG_DIR_NAME + sep + INI_FILE_NAME);
				cachedIniPath = ini;
				return ini;
		}
		/**
		 Metinde alt dizgenin ilk bulunuşundan önceki kısmı döndürür.

		 @param pwString Metin.
		 @param searchStr Alt dizge.

		 @return Alt dizgenin öncesi.
		 */
		public static String substringBefore(String pwString, String searchStr) {
				if (isEmpty(pwString) || isEmpty(searchStr))
						return null;

				int pos = pwString.indexOf(searchStr);
				if (pos < 0)
						return null;

				return substringRange(pwString, 0, pos);
		}
		/**
		 Tarihi zaman damgasına çevirir.

		 @param d Tarih.

		 @return Zaman Damgası.
		 */
		public static Timestamp toTimestamp(Date d) {
				if (d == null)
						return null;
				return new Timestamp(d.getTime());
		}
		/**
		 Dosyayı satır satır okur.
		 * <p>Yolun türüne göre uygun okuma yöntemi seçilir.</p>
		 *
		 * @param pwTablePath Tablo dosyası.
		 * @return Satırlar.
		 * @throws Exception okuma hatasında
		 */
		private static ArrayList readLines(String pwTablePath) throws Exception {
				return (FileUtils.isUrlOrFileUri(pwTablePath) ?
								FileUtils.readLinesFromUrl(pwTablePath) : FileUtils.readLines(
												pwTablePath));
		}
		/**
		 Güncel gün bilgisini döndürür.

		 @return Günün tarihi.
		 */
		public static int getDayOfMonthNow() {
				final Calendar cal = Calendar.getInstance();
				return getDayOfMonth(cal);
		}
		/**
		 Nesneyi tam sayıya dönüştürür.
		 * <p>Dönüşüm başarısızsa sıfır döner.</p>
		 *
		 * @param pwObj Dönüştürülecek değer.
		 * @return int karşılığı.
		 */
		public static int toInt(Object pwObj) {
				return toIntOr(pwObj, 0);
		}
		/**
		 Dosya yolunun bir üst klasörünü döndürür.

		 @param dirOrFilePath Dosya yolu.

		 @return Üst klasör yolu.
		 */
		public static String parentPath(String dirOrFilePath) {
				if (isEmpty(dirOrFilePath))
						return null;

				String separator = detectSeparator(dirOrFilePath);
				if (separator == null)
						return null;

				int lastSep = dirOrFilePath.lastIndexOf(separator);
				if (lastSep < 0)
						return null;

				return substringRange(dirOrFilePath, 0, lastSep);
		}

		/**
		 Tarihi varsayılan tarih görünümünde metne dönüştürür.

		 @param d Tarih.

		 @return Tarih metni.
		 */
		private static String formatDefault(Date d) {
				return formatDate(d, getDatePattern());
		}
		/**
		 Metni SQL tarihi olarak çözümler.

		 @param pwDateString Tarih metni.
		 @param pwDatePattern Tarih görünümü.

		 @return Tarih.
		 */
		public static java.sql.Date parseSqlDate(String pwDateString,
						String pwDatePattern) {
				java.sql.Date date   = null;

				if (pwDatePattern == null)
						return date;

				try {
						date=toSqlDate(newDateFormat(pwDatePattern)
										.parse(pwDateString));
					} catch (Exception vEx) {
						return null;
					}
				return date;
		}
		/**
		 Takvimi SQL tarihine çevirir.

		 @param cal Takvim.

		 @return Tarih.
		 */
		public static java.sql.Date toSqlDate(Calendar cal) {
				if (cal == null)
						return null;

				return new java.sql.Date(cal.getTimeInMillis());
		}
		/**
		 Güncel saat bilgisini döndürür.

		 @return Saat.
		 */
		public static int getHourNow() {
				final Calendar cal = Calendar.getInstance();
				return getHourOfDay(cal);
		}
		/**
		 Nesneyi uzun tamsayıya dönüştürür.

		 @param pwObj Nesne karşılığı.
		 @return Uzun tamsayı karşılığı.
		 */
		public static long toLong(Object pwObj) {
				return toLongOr(pwObj, (long) 0);
		}
		/**
		 Dosya adının uzantısını döndürür.

		 @param pwString Dosya adı.

		 @return Uzantı.
		 */
		public static String extensionOf(String pwString) {
				if (isEmpty(pwString))
						return pwString;

				String returnThis = null;
				int    lastDot = pwString.lastIndexOf(".");
				if (lastDot >= 0) {
						returnThis = substringFrom(pwString, lastDot + 1);
				}
				return returnThis;
		}
		/**
		 Dosya adının verilen uzantıyla bitip bitmediğini denetler.

		 @param fileName Dosya adı.
		 @param ext Noktalı ya da noktasız uzantı.

		 @return True ise uzantı eşleşir; uzantı boşsa her ad kabul edilir.
		 */
		protected static boolean hasExtension(String fileName, String ext) {
				if (isEmpty(fileName))
						return false;

				if (isEmpty(ext))
						return true;

				int lastDot = fileName.lastIndexOf(".");
				if (lastDot < 0)
						return false;

				String dottedExt = (!ext.startsWith(".") ? "." + ext : ext);
				return substringFrom(fileName, lastDot).equalsIgnoreCase(dottedExt);
		}
		/**
		 Takvimi varsayılan tarih görünümünde metne dönüştürür.

		 @param cal Takvim.

		 @return Tarih metni.
		 */
		public static String formatCalendar(Calendar cal) {
				return formatDefault(toDate(cal));
		}
		/**
		 Milisaniye içeren ayrıntılı tarih metni üretir.

		 @param d Tarih.

		 @return Tarih, saat ve milisaniye metni.
		 */
		protected static String formatWithMillis(Date d) {
				String FULL_TS_PATTERN =
								FULL_YEAR_PATTERN + "-" +
								MONTH_PATTERN + "-" +
								DAY_PATTERN + " " + TIME_PATTERN + DOT +
								MILLIS_PATTERN;
				return formatDate(d, FULL_TS_PATTERN);
		}
		/**
		 Zaman damgasını belirli görünümden çözümler.

		 @param dateString Tarih metni.
		 @param pwDatePattern Tarih görünümü.

		 @return Zaman damgası.
		 */
		public static Timestamp parseTimestamp(String dateString,
						String pwDatePattern) {
				Date d= parseDate(dateString, pwDatePattern);
				return toTimestamp(d);
		}
		/**
		 Güncel dakika bilgisini döndürür.

		 @return Dakika.
		 */
		public static int getMinuteNow() {
				final Calendar cal = Calendar.getInstance();
				return getMinute(cal);
		}
		/**
		 Nesneyi güvenli biçimde uzun tamsayıya dönüştürür.

		 @param pwObj Nesne karşılığı.
		 @return Uzun tamsayı karşılığı.
		 */
		public static Long toLongOrNull(Object pwObj) {
				return toLongBoxedOr(pwObj, (Long) null);
		}
		/**
		 Dosya yolundan klasörü ve uzantıyı atarak dosya adını döndürür.

		 @param pwString Dosya yolu.

		 @return Uzantısız dosya adı.
		 */
		public static String stripExtension(String pwString) {

				pwString = stripDirectory(pwString);
				String ext = null;
				if (pwString != null)
						ext = extensionOf(pwString);
				if (ext != null) {
						pwString=substringRange(pwString, 0, pwString.lastIndexOf("."));
						}
				return pwString;
		}
		/**
		 Metinde ilgili alt dizgeden sonraki kısmı döndürür.

		 @param pwString Hedef metin.
		 @param pwStringToSearch Aranan dizge.

		 @return Altdizge.
		 */
		public static String substringAfter(String pwString,
						String pwStringToSearch) {
				if (isEmpty(pwString) || isEmpty(pwStringToSearch))
						return null;

				int pos = pwString.indexOf(pwStringToSearch);
				if (pos < 0)
						return null;

				return substringFrom(pwString, pos + lengthOf(pwStringToSearch));
		}
	/**
	 * Günü iki haneli görünümde üretir.
	 *
	 * @param cal Takvim.
	 * @return Gün metni.
	 */
		private static String formatDayOfMonth(Calendar cal) {
				Integer        dayCandidate = getDayOfMonth(cal);
				String dayCandidateStr = dayCandidate.toString();
				return zeroPad(dayCandidateStr);
		}
	/**
	 * Tarihi tarih ve saat görünümünde metne dönüştürür.
	 *
	 * @param d Tarih.
	 * @return Tarih ve saat metni.
	 */
		private static String formatDateTime(Date d) {
				return formatDate(d, getDateTimePattern());
		}
		/**
		 Güncel tarihteki ayı döndürür.

		 @return Ay.
		 */
		public static int getMonthNow() {
				final Calendar cal = Calendar.getInstance();
				return getMonth(cal);
		}
		/**
		 Nesneyi sayı türüne dönüştürür.
		 * <p>Dönüşüm başarısızsa istisna atar.</p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @return Numerik karşılığı.
		 * @throws Exception metin sayı değilse ya da çok uzunsa
		 */
		private static Number parseNumber(Object pwObj) throws Exception {
				Number returnThis;
				if (pwObj == null || pwObj instanceof Number)
						return (Number) pwObj;

				String strVal = pwObj.toString();
				if (!lengthAtMost(strVal, 40)) {
					throw new NumberFormatException("Too big value!");
					}

				if (!lengthAtMost(strVal, 15)) {
						returnThis = new BigDecimal(strVal);
						return returnThis;
				}

				Double pwDouble               = Double.valueOf(strVal);
				long   pwLong                 = pwDouble.longValue();
				double pwDoubleAsLong         = pwLong;

				if (pwDouble != pwDoubleAsLong) {
						returnThis = pwDouble;
				} else {
						if (fitsByte(pwLong))
								returnThis = Byte.valueOf((byte) pwLong);
						else if (fitsShort(pwLong))
								returnThis = Short.valueOf((short) pwLong);
						else if (fitsInt(pwLong))
								returnThis = Integer.valueOf((int) pwLong);
						else
								returnThis = Long.valueOf(pwLong);
						}
				return returnThis;

		}
		/**
		 Dosya yolundan dizin bilgisini temizleyip dosya adını döndürür.

		 @param filePath Dosya yolu.

		 @return Dosya adı.
		 */
		public static String stripDirectory(String filePath) {
				if (isEmpty(filePath))
						return filePath;

				String parentPath = parentPath(filePath);
				if (isNotEmpty(parentPath))
						return substringFrom(filePath, lengthOf(parentPath) + 1);

						return filePath;
		}
		/**
	 * Zaman alanından saat bileşenini üretir.
	 *
	 * @param cal Takvim.
	 * @return Saat metni.
	 */
		private static String formatHour(Calendar cal) {
				Integer        hourCandidate = getHourOfDay(cal);
				String  hourCandidateStr = hourCandidate.toString();
				return zeroPad(hourCandidateStr);
		}

		/**
		 Tarihi sıfır saat kısmını atarak metne dönüştürür.

		 @param d Tarih.

		 @return Tarih metni.
		 */
		public static String formatDateTrimmed(Date d) {
				return stripZeroTime(formatDateTime(d));
		}
		/**
		 Metni normal tarih olarak çözümler.

		 @param pwDateString Tarih metni.
		 @param pwDatePattern Tarih görünümü.

		 @return Tarih.
		 */
		public static Date parseDate(String pwDateString, String pwDatePattern) {
				Date date   = null;

				if (pwDatePattern == null)
						return date;

				try {
						date=newDateFormat(pwDatePattern).parse(pwDateString);
					} catch (Exception vEx) {
						return null;
					}

				return date;
		}
		/**
		 Güncel saniye bilgisini döndürür.

		 @return Saniye.
		 */
		public static int getSecondNow() {
				final Calendar cal = Calendar.getInstance();
				return getSecond(cal);
		}
		/**
		 Nesneyi güvenli biçimde sayıya çevirir.

		 @param pwObj Nesne karşılığı.
		 @return Numerik karşılığı.
		 */
		public static Number toNumberOrNull(Object pwObj) {
				return toNumberOr(pwObj, (Number) null);
		}
		/**
		 Metinde ilk boşluk öncesindeki parçayı döndürür.

		 @param str Boşluklu metin.

		 @return Boşluk öncesi metin.
		 */
		public static String firstWord(String str) {
				return substringBefore(str, " ");
		}
		/**
		 Boş ise alternatif metni döndürür.
		 *
		 * @param pVal1 Birinci değer.
		 * @param pVal2 İkinci değer.
		 * @return Birinci değer boş değilse o, değilse ikinci değer.
		 */
		public static String firstNonEmpty(String pVal1, String pVal2) {
				return (isEmpty(pVal1) ? pVal2 : pVal1);
		}
		/**
		 Takvim saat bilgisini iki haneli zaman metnine dönüştürür.

		 @param cal Takvim.

		 @return Saat metni.
		 */
		private static String formatTime(Calendar cal) {
				return formatHour(cal) + COLON + formatMinute(cal) + COLON +
						formatSecond(cal);
		}
		/**
		 Tarihin milisaniyesini üç haneli metin olarak döndürür.

		 @param d Tarih.

		 @return Milisaniye metni.
		 */
		public static String formatMillis(Date d) {
				return formatDate(d, MILLIS_PATTERN);
		}
		/**
		 Güncel hafta günü bilgisini döndürür.

		 @return Hafta günü.
		 */
		public static int getDayOfWeekNow() {
				final Calendar cal = Calendar.getInstance();
				return getDayOfWeek(cal);
		}
		/**
		 Tarih metninden bu yana geçen saat sayısını döndürür.

		 @param nextVersionStr Tarih metni.

		 @return Saat farkı.
		 */
		public static int compareIgnoreCase(String nextVersionStr) {
				return compareIgnoreCase(nextVersionStr, null);
		}
		/**
		 Takvim dakika bilgisini iki haneli metin haline getirir.

		 @param cal Takvim.

		 @return Dakika metni.
		 */
		private static String formatMinute(Calendar cal) {
				Integer        minuteCandidate = getMinute(cal);
				String minuteCandidateStr = minuteCandidate.toString();
				return zeroPad(minuteCandidateStr);
		}
		/**
		 Nesneyi kısa tamsayıya dönüştürür.
		 * <p>Dönüşüm başarısızsa sıfır döner.</p>
		 *
		 * @param pwObj Nesne karşılığı.
		 * @return Kısa tamsayı karşılığı.
		 */
		public static short toShort(Object pwObj) {
				return toShortOr(pwObj, (short) 0);
		}
		/**
		 Güncel yıl bilgisini döndürür.

		 @return Yıl.
		 */
		public static int getYearNow() {
				final Calendar cal = Calendar.getInstance();
				return getYear(cal);
		}
		/**
		 Metnin ilk harfini büyük yapar.

		 @param pwLanguageStr Metin.

		 @return İlk harfi büyük metin.
		 */

		private static String capitalize(String pwLanguageStr) {
				return (toUpperEnglish(
												substringRange(pwLanguageStr, 0, 1)) +
								substringFrom(pwLanguageStr, 1));
		}
		/**
		 Takvim saniye bilgisini iki haneli metin haline getirir.

		 @param cal Takvim.

		 @return Saniye metni.
		 */
		private static String formatSecond(Calendar cal) {
				Integer        secondCandidate = getSecond(cal);
				String secondCandidateStr = secondCandidate.toString();
				return zeroPad(secondCandidateStr);
		}
		/**
		 Nesneyi SQL tarihine güvenli biçimde dönüştürür.

		 @param pwObj Nesne karşılığı.
		 @return SQL tarihi
		 */
		public static java.sql.Date toSqlDateOrNull(Object pwObj) {
				return toSqlDateOr(pwObj, (java.sql.Date) null);
		}
		/**
		 Metinlerin büyük küçük harf duyarsız eşit olup olmadığını güvenli biçimde denetler.

		 @param string1 Birinci değer.
		 @param string2 İkinci değer.

		 @return True ise metinler eşit değildir.
		 */
		public static boolean notEqualsIgnoreCase(String string1, String string2) {
				boolean returnThis;
				returnThis = !equalsIgnoreCaseSafe(string1, string2);
				return returnThis;
		}
		/**
		 Log yapılandırma dosyasının tam yolunu döndürür.

		 @return Yapılandırma yolu.
		 */
		protected static String getLogPropsPath() {
				String appDir = getAppDir();
				String sep    = detectSeparator(appDir);
				return appDir + sep + CONFIG_DIR_NAME + sep + LOG_PROPS_FILE_NAME;
		}
		/**
		 Yer tutuculu iletiyi birleştirir.

		 @param vResKey Kaynak işareti.
		 @param vArg1 Birinci değer.

		 @return String.
		 */
		public static String formatMessage(String vResKey, String vArg1) {
				return formatMessage(vResKey, vArg1, null, null, null);
		}
		/**
		 Nesneyi güvenli biçimde zaman damgasına dönüştürür.

		 @param pwObj Nesne karşılığı.
		 @return Zaman Damgası.
		 */
		public static Timestamp toTimestampOrNull(Object pwObj) {
				return toTimestampOr(pwObj, (Timestamp) null);
		}

		/**
		 Takvim değerini tarihe çevirir.

		 @param cal Takvim.

		 @return Tarih.
		 */
		public static Date toDate(Calendar cal) {
				if (cal == null)
						return null;
				return cal.getTime();
		}
		/**
		 INI dosyasını başlıklı yapıya çözümler.
		 * <p>INI dosyasını başlıklı HashMap haline dönüştürür.</p>
		 * <ul>
		 * <li>Boş satır veya # ile başlayan satır dikkate alınmaz.</li>
		 * <li>Bölüm başlığından önceki satırlar atlanır.</li>
		 * </ul>
		 *
		 * @param pwTablePath Tablo dosyası.
		 * @return INI yapısı.
		 * @throws Exception okuma hatasında
		 */
		public static HashMap parseIniFile(String pwTablePath) throws Exception {
				try {
						ArrayList allLines               = readLines(pwTablePath);
						HashMap pwIniDeclarationMap            = null;
						HashMap pwSectionMap         = null;

						if (allLines != null)
								pwIniDeclarationMap = new LinkedHashMap();
						int    lineCount            = sizeOf(allLines);
						String lineI                = null;
						String line1                = null;
						String key                  = null;
						String val                  = null;
						int    sepPos               = -1;
						String pwSectionName        = null;

						for (int pos = 0; pos < lineCount; pos++) {
								lineI      = (String) allLines.get(pos);
								if (isEmpty(lineI))
										continue;

								line1 = Base64InputStream.decodeIfWrapped(lineI);


								if (line1.startsWith("#"))
										continue;

								if (line1.startsWith("[") && line1.endsWith("]")) {
										pwSectionName = line1;
										}
								else {
										sepPos = line1.indexOf("=");
										key = line1;
										val = null;

										if (pwSectionName != null) {

												pwSectionMap =
																(HashMap) pwIniDeclarationMap.get(pwSectionName);
												if (pwSectionMap == null) {
														pwSectionMap      = new LinkedHashMap();
														pwIniDeclarationMap.put(pwSectionName, pwSectionMap);
														}
												if (sepPos >= 0) {
														key = line1.substring(0, sepPos);
														val = line1.substring(1 + sepPos);
														}
												pwSectionMap.put(trimText(key), trimText(
																val));
												}
										}
								}
						return pwIniDeclarationMap;
				} catch (Exception vEx) {
						throw vEx;
				}
		}
		/**
		 Uygulama log dosyasının tam yolunu döndürür.

		 @return Log dosyasının yolu.
		 */
		protected static String getLogFilePath() {
				String appDir = getAppDir();
				String sep    = detectSeparator(appDir);
				return appDir + sep + CONFIG_DIR_NAME + sep +
								LOG_FILE_NAME;
		}
		/**
		 Eşitlik işareti öncesindeki anahtar metnini döndürür.

		 @param pwString Ayar metni.

		 @return Anahtar.
		 */
		public static String keyOf(String pwString) {
				return substringBefore(pwString, "=");
		}
		/**
		 Metni ayraçla bölerek liste halinde döndürür.

		 @param inText Metin.
		 @param sep Ayraç.

		 @return Liste.
		 */
		public static ArrayList splitText(String inText, String sep) {
				int len = lengthOf(inText);
				int sepLen = lengthOf(sep);
				if (len == 0 || sepLen == 0)
						return null;

				int p1 = 0;
				int p2 = -1;

				ArrayList returnThis = null;
				returnThis  = new ArrayList();

				while (p1 <= len) {
						p2=inText.indexOf(sep, p1);
						if (p2 < p1) {
								returnThis.add(inText.substring(p1));
								break;
						}
						else
								returnThis.add(inText.substring(p1, p2));

						p1   = p2 + sepLen;
				}
				return returnThis;
		}
		/**
		 Takvimin saat ve alt bölümlerini sıfırlar.

		 @param takvim Takvim.

		 @return Takvim.
		 */
		private static Calendar truncateTime(Calendar takvim) {
				Calendar cal = null;
				cal   = takvim;
				if (cal == null)
						return null;

				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE,      0);
				cal.set(Calendar.SECOND,      0);
				cal.set(Calendar.MILLISECOND, 0);

				return cal;
		}
		/**
		 Nesneyi güvenli biçimde tarihe dönüştürür.

		 @param pwObj Nesne karşılığı.
		 @return Tarih ya da Boş olarak döndürür.
		 */
		public static Date toDateOrNull(Object pwObj) {
				return toDateOr(pwObj, (Date) null);
		}
		/**
		 Bilinen nesne türlerini kırpmasız metne çevirir.

		 @param pwObj Nesne karşılığı.

		 @return Metin.
		 */
		public static String toStringValue(Object pwObj) {
				String returnThis;
				if (pwObj == null)
						return null;
				if (pwObj instanceof String) {
						returnThis  = (String) pwObj;
						return returnThis;
				}
				if (pwObj instanceof Double || pwObj instanceof Float || pwObj instanceof BigDecimal) {
						returnThis = formatNumber((Number) pwObj, 6);
				} else if (pwObj instanceof Number) {
						returnThis = pwObj.toString();
				}

				else if (pwObj instanceof Timestamp) {
						returnThis = formatTimestampClean((Timestamp) pwObj);
				} else if (pwObj instanceof java.util.Date) {
						returnThis = formatDateTrimmed((java.util.Date) pwObj);
				} else {
						returnThis = toText(pwObj);
				}
				return returnThis;
		}
		/**
		 Anahtarın yapılandırma değerini döndürür.

		 @param pwKey Anahtar.

		 @return Değer.
		 */
		public static String encodeText(String pwKey) {
				return getCipher().getValue(pwKey);
		}
		/**
		 Önbellekteki yapılandırma nesnesini döndürür.

		 @return Yapılandırma nesnesi.
		 */
		private static SqlConfig getCipher() {
				if (cachedCipher == null)
						cachedCipher = SqlConfig.getInstance();
				return cachedCipher;
		}
		/**
		 Metni ayraca göre parçalayıp her parçayı kırpar.

		 @param str Metin.
		 @param sep Ayraç.

		 @return Parçalı metin sonucu.
		 */
		public static String[] splitBy(String str, String sep) {
			if (str == null || isEmpty(sep))
						return null;
	
				String[] stringArr = str.split(sep);

				int    vStringSize      = lengthOf(stringArr);
				if (vStringSize != 0) {
			
					for (int pos = 0; pos < vStringSize; pos++)
						stringArr[pos]=trimText(stringArr[pos]);
				}
				return stringArr;
		}
		/**
		 Aktif tarih görünümünü döndürür.

		 @return Tarih görünümü.
		 */
		public static String getDatePattern() {
				if (cachedDatePattern == null)
						detectDatePatterns();

				return cachedDatePattern;
		}
		/**
		 Hedef görünümdeki ayraçları tarih metnine uygular.
		 Yıl başta ise gün.ay.yıl sırasına çevrilir.

		 @param pwDateString Tarih metni.
		 @param pwDatePattern Tarih görünümü.

		 @return Düzeltilmiş tarih metni.
		 */
		public static String fixDatePattern(String pwDateString,
						String pwDatePattern) {

				int p1 = firstInvalidIndex(pwDateString);
				if (p1 < ZERO_INT)
						return pwDateString;

				int p2 = firstInvalidIndex(pwDatePattern);
				if (p2 < ZERO_INT)
						return pwDateString;

				String sep1 = Character.toString(pwDateString.charAt(p1));
				String sep2 = Character.toString(pwDatePattern.charAt(p2));

				int    len      = lengthOf(pwDateString);
				int    firstsp  = 10;
				int    lastdot  = pwDateString.lastIndexOf(sep1, firstsp - 1);

				String s1 = null;
				String s2 = null;
				String s3 = null;

				if (lastdot > 0) {
						firstsp=pwDateString.indexOf(' ', lastdot + 1);
						if (firstsp <=ZERO_INT)
								firstsp=10;

						if (p1 == 4 && p2 == 2 && lastdot < firstsp) {
								s1        = pwDateString.substring(0, p1);
								s2        = pwDateString.substring(p1 + 1, lastdot);
								s3        = pwDateString.substring(p1 + s2.length() + 2, Math.min(firstsp, len));
								String reordered =
												s3 + sep1 + s2 + sep1 + s1;
								if (len > firstsp) {
										reordered += pwDateString.substring(firstsp);
										}
								pwDateString = reordered;
									}

						}
				if (isEqualNullSafe(sep1, sep2)) {
						return pwDateString;
				} else if (len <=firstsp)
						pwDateString=replaceAll(pwDateString, sep1, sep2);
				else {
						pwDateString=replaceAll(pwDateString.substring(0, firstsp), sep1, sep2) +
										pwDateString.substring(firstsp);
						}
				return pwDateString;
		}
		/**
		 Verilen görünümle tarih biçimleyici üretir.

		 @param pwDatePattern Tarih görünümü.

		 @return Tarih biçimleyici.
		 */
		private static SimpleDateFormat newDateFormat(String pwDatePattern) {
				return new SimpleDateFormat(pwDatePattern);
		}
		/**
		 Nesnenin boş metin olup olmadığını güvenli biçimde denetler.

		 @param str İçeriği denetlenecek metin.

		 @return True ise değer null ya da boş metindir.
		 */
		public static boolean isEmptyString(Object str) {
				boolean returnThis = false;

				if (str == null)
						return true;
				else {
						if (str instanceof String) {
								String  strSafe = (String) str;
								int     strLen  = strSafe.length();

								if (strLen == 0)
										returnThis = true;
								}
						return returnThis;
						}
				}
		/**
		 Aktif tarih ve saat görünümünü döndürür.

		 @return Tarih ve saat görünümü.
		 */
		public static String getDateTimePattern() {
				if (cachedDateTimePattern == null)
						detectDatePatterns();
				return cachedDateTimePattern;
		}

		/**
	 * Eşitlik işaretinden sonraki değeri döndürür.
	 *
	 * @param pwText Metin.
	 * @return Sonuç.
	 */
		public static String valueOf(String pwText) {
				return substringAfter(pwText, "=");
		}
		/**
		 Nesnenin null ya da yalnız boşluktan oluşan metin olup olmadığını denetler.

		 @param str Değer.

		 @return True ise değer Boş.
		 */
		public static boolean isBlank(Object str) {
				boolean returnThis = false;

				if (str == null)
						return true;
				else {
						if (str instanceof String) {
								String  strSafe = ((String) str).trim();
								int     strLen  = strSafe.length();

								if (strLen == 0)
										returnThis = true;
								}
						return returnThis;
						}
				}
		/**
		 Yönetici kullanıcısının günlük doğrulama kodunu denetler.

		 @param userArg Dışarıdan gelen kullanıcı bilgisi.
		 @param checkArg Dışarıdan gelen doğrulama kodu.

		 @return True ise kod geçerli kabul edilir.
		 */
		public static boolean isValidAdmin(String userArg, String checkArg) {
				final String ADMIN_STR = "admin";
				boolean returnThis = false;

				if (!equalsIgnoreCaseSafe(userArg, ADMIN_STR))
						return false;

				long vAdm = toLong(checkArg);
				if (vAdm <= 0)
						return false;

				long adm = computeCheckValue();
				if (adm <= 0)
						return false;

				returnThis = (adm == vAdm);

				return returnThis;
		}
		/**
		 Metni tarihe çevirir.

		 @param pwDateString Tarih metni.

		 @return Tarih.
		 */
		public static Date parseDate(String pwDateString) {
				String vDatePattern = detectDatePattern(pwDateString);
				return parseDate(fixDatePattern(pwDateString, vDatePattern),
								vDatePattern);
		}

		/**
		 Yerel biçimleri döndürür.

		 @return Yerel biçim.
		 */
		public static Locale getLocale() {
				Locale pLocale = null;

				pLocale = cachedLocale;
				if (pLocale != null)
						return pLocale;
				// Sistemin dil ayarına göre Türkçe ya da İngilizce seçilir.
				pLocale =
								(equalsIgnoreCaseSafe(Locale.getDefault().getLanguage(),
				ValueUtil.TURKISH_LANG) ? TURKISH_LOCALE : ENGLISH_LOCALE);

				cachedLocale = pLocale;
				return pLocale;
		}
		/**
		 Nesnenin null ya da boş metin olmadığını denetler.

		 @param str Değer.

		 @return True ise değer Boş değil.
		 */
		public static boolean isNotEmpty(Object str) {
				return !isEmptyString(str);
		}
		/**
		 Dil kodundan kaynak adı ekini üretir.

		 @return İlk harfi büyük dil kodu.
		 */
		private static String getLanguageCode() {
				String langStr;
				Locale loc = getLocale();

				if (loc == null)
						return null;

				langStr = loc.getLanguage();
				return capitalize(langStr);
		}
		/**
		 Nesnenin BigDecimal olup olmadığını denetler.

		 @param pwVal Değer.

		 @return True ise değer BigDecimal'dir.
		 */
		public static boolean isBigDecimal(Object pwVal) {
				return (pwVal instanceof BigDecimal);
		}
		/**
		 Metnin Boş olup olmadığını denetler.

		 @param str Değer.

		 @return True ise değer Boş.
		 */
		public static boolean isEmpty(String str) {
				return lengthOf(str) == 0;
		}

		/**
		 Standart zaman damgası görünümünü döndürür.
		 *
		 * @return Milisaniyeli tarih görünümü.
		 */
		private static String getTimestampPattern() {
				return (getDateTimePattern() + DOT + MILLIS_PATTERN);
		}
		/**
		 Nesnenin bayt türü olup olmadığını denetler.

		 @param vArg denetlenecek değer.

		 @return True ise Byte nesnesidir.
		 */
		private static boolean isByte(Object vArg) {
				return (vArg instanceof Byte);
		}
		/**
		 Metnin boş olmadığını güvenli biçimde denetler.

		 @param pwValue Metin.

		 @return True ise metin boş değildir.
		 */
		public static boolean isNotEmpty(String pwValue) {
				int len = lengthOf(pwValue);
				if (len > ZERO_INT)
						return true;

				return false;
		}
		/**
		 Metin null ise onun yerine geçecek boş metni döndürür.

		 @param pVal Değer.

		 @return Null ise boş metin.
		 */
		public static String nullToEmpty(String pVal) {
				return (pVal == null ? "" : pVal);
		}
		/**
		 SQL türünde güncel tarih değerini döndürür.

		 @return Bugünün tarihi.
		 */
		public static java.sql.Date getSqlNow() {
				return new java.sql.Date(System.currentTimeMillis());
		}
		/**
		 Nesnenin Double olup olmadığını denetler.

		 @param pwVal Değer.

		 @return True ise değer Double'dır.
		 */
		private static boolean isDouble(Object pwVal) {
				return (pwVal instanceof Double);
		}
		/**
		 Güncel tarihi saat kısmı sıfırlanmış SQL tarihi olarak döndürür.

		 @return Güncel tarih.
		 */
		public static java.sql.Date getSqlToday() {
				Calendar takvim        = Calendar.getInstance();
				Calendar truncatedDate = truncateTime(takvim);
				return new java.sql.Date(truncatedDate.getTimeInMillis());
		}
		/**
		 Nesnenin kayan noktalı sayı olup olmadığını denetler.

		 @param vArg denetlenecek değer.

		 @return True ise Double veya Float'tur.
		 */
		public static boolean isFloatingPoint(Object vArg) {
				return isDouble(vArg) || isFloat(vArg);
		}
		/**
		 Metnin olumsuz seçenek olup olmadığını denetler.

		 @param pwTrueStrVal Değer.

		 @return True ise değer olumsuz bir seçenektir.
		 */
		public static boolean isNoText(String pwTrueStrVal) {
				final String TR_NO_STR = TURKISH_FALSE_TEXT;

				boolean returnThis = false;
				if (isEmpty(pwTrueStrVal))
						return false;

				returnThis = (pwTrueStrVal.equalsIgnoreCase(NO_TEXT)
								|| pwTrueStrVal.equalsIgnoreCase(FALSE_TEXT)
								|| pwTrueStrVal.equalsIgnoreCase(TR_NO_STR));
				return returnThis;
		}
		/**
		 Milisaniyesi sıfırlanmış güncel SQL tarihini döndürür.

		 @return Tarih.
		 */
		public static java.sql.Date getSqlDateNoMillis() {
				Calendar cal = calendarNoMillis();
				return new java.sql.Date(cal.getTimeInMillis());
		}
		/**
		 Nesnenin Float olup olmadığını denetler.

		 @param vArg denetlenecek değer.

		 @return True ise Float'tur.
		 */
		private static boolean isFloat(Object vArg) {
				return (vArg instanceof Float);
		}
		/**
		 Metnin olumlu seçenek olup olmadığını denetler.

		 @param pwTrueStrVal Değer.

		 @return True ise değer olumlu bir seçenektir.
		 */
		public static boolean isTrueText(String pwTrueStrVal) {
				final String TR_YES_STR = TURKISH_TRUE_TEXT;
				boolean returnThis;

				if (isEmpty(pwTrueStrVal))
						return false;

				returnThis = (pwTrueStrVal.equalsIgnoreCase(YES_TEXT)
								|| pwTrueStrVal.equalsIgnoreCase(TRUE_TEXT)
								|| pwTrueStrVal.equalsIgnoreCase(TR_YES_STR));
				return returnThis;
		}
		/**
		 Metnin karakter sayısını döndürür.

		 @param pwString Metin.

		 @return Karakter sayısı.
		 */
		public static int lengthOf(String pwString) {
				int returnThis = 0;
				if (pwString == null)
						return returnThis;
				else {
						returnThis=pwString.length();
						return returnThis;
						}
				}
		/**
		 Güncel zaman damgasını döndürür.

		 @return Güncel zaman damgası.
		 */
		public static Timestamp getNowTimestamp() {
				return new Timestamp(System.currentTimeMillis());
		}
		/**
		 Nesnenin Integer, Short ya da Byte olup olmadığını denetler.

		 @param vArg denetlenecek değer.

		 @return True ise tamsayıdır.
		 */
		public static boolean isIntOrSmaller(Object vArg) {
				return (isInteger(vArg) ||
								isShort(vArg) ||
								isByte(vArg));
		}
}
