/*
 * Static helpers that turn byte arrays into hex text in several layouts, parse hex back into
 * bytes, and pack or unpack 32-bit integers. Each byte is masked with 255, so a negative byte
 * prints as two digits, e.g. -1 becomes FF. The formatters differ in letter case, separator and
 * handling of empty input. bytesToHex and bytesToPaddedHex throw on null, while bytesToColonHex,
 * bytesToSpacedHex and bytesToCompactHex return null for null or empty arrays.
 */
package app.hex;

import java.util.Locale;

public class HexUtil {
  private static final byte[] hexDigits = "0123456789ABCDEF".getBytes();
  private static boolean flagSet;

  /**
   * Looks up the high nibble and then the low nibble in the table, so {0x0A,(byte)0xF3} gives
   * 0AF3.
   */
  public static String bytesToHex(byte[] bytes) {
    byte[] buf = new byte[bytes.length * 2];

    for(int j = 0; j < bytes.length; ++j) {
      int v = bytes[j] & 255;
      buf[j * 2] = hexDigits[v >> 4 & 15];
      buf[j * 2 + 1] = hexDigits[v & 15];
    }

    return new String(buf);
  }

  /**
   * Formats at most len bytes in lowercase. Colons follow only the first five bytes, so a six-byte
   * address prints as aa:bb:cc:dd:ee:ff, and further bytes run on with no separator.
   */
  public static String bytesToColonHex(byte[] bytes, int len) {
    StringBuilder sb = new StringBuilder("");
    if (bytes != null && bytes.length > 0) {
      if (len >= bytes.length) {
        len = bytes.length;
      }

      for(int j = 0; j < len; ++j) {
        String s = Integer.toHexString(bytes[j] & 255);
        if (s.length() < 2) {
          sb.append(0);
        }

        sb.append(s);
        if (j < 5) {
          sb.append(":");
        }
      }

      return sb.toString();
    } else {
      return null;
    }
  }

  /**
   * Left-pads a single hex digit with 0. Longer strings pass through unchanged.
   */
  public static String padHex(String hex) {
    return hex.length() == 1 ? "0" + hex : hex;
  }

  /**
   * Gives uppercase two-digit pairs separated by single spaces, with none after the last, so
   * {1,-85} gives 01 AB.
   */
  public static String bytesToSpacedHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder("");
    if (bytes != null && bytes.length > 0) {
      for(int j = 0; j < bytes.length; ++j) {
        String s = Integer.toHexString(bytes[j] & 255);
        if (s.length() < 2) {
          sb.append(0);
        }

        if (j == bytes.length - 1) {
          sb.append(s.toUpperCase(Locale.US));
        } else {
          sb.append(s.toUpperCase(Locale.US));
          sb.append(" ");
        }
      }

      return sb.toString();
    } else {
      return null;
    }
  }

  /**
   * Works like bytesToSpacedHex but with no separator, so {1,-85} gives 01AB.
   */
  public static String bytesToCompactHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder("");
    if (bytes != null && bytes.length > 0) {
      for(int j = 0; j < bytes.length; ++j) {
        String s = Integer.toHexString(bytes[j] & 255);
        if (s.length() < 2) {
          sb.append(0);
        }

        if (j == bytes.length - 1) {
          sb.append(s.toUpperCase(Locale.US));
        } else {
          sb.append(s.toUpperCase(Locale.US));
          sb.append("");
        }
      }

      return sb.toString();
    } else {
      return null;
    }
  }

  /**
   * Reads the first four bytes in little-endian order, so {0x78,0x56,0x34,0x12} gives 0x12345678.
   * Fewer than four bytes throws.
   */
  public static int bytesToIntLE(byte[] bytes) {
    int value = bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
    return value;
  }

  /**
   * Adds up the unsigned byte values without truncating to a byte, so {(byte)0xFF,1} gives 256.
   */
  public static int checksum(byte[] bytes) {
    int sum = 0;

    for(int j = 0; j < bytes.length; ++j) {
      sum += bytes[j] & 255;
    }

    return sum;
  }

  /**
   * Needs at least ten bytes and renders the first ten as lowercase padded pairs separated by
   * spaces. It also sets the static flagSet to true exactly when the array starts FE 01.
   */
  public static String formatHeader(byte[] bytes) {
    String hexHeader = "";
    String firstByte = Integer.toHexString(bytes[0] & 255);
    String seconByte = Integer.toHexString(bytes[1] & 255);
    String thirdByte = Integer.toHexString(bytes[2] & 255);
    String fourthByte = Integer.toHexString(bytes[3] & 255);
    String fifth = Integer.toHexString(bytes[4] & 255);
    String sixth = Integer.toHexString(bytes[5] & 255);
    String seven = Integer.toHexString(bytes[6] & 255);
    String ocho = Integer.toHexString(bytes[7] & 255);
    String nine = Integer.toHexString(bytes[8] & 255);
    String ten = Integer.toHexString(bytes[9] & 255);
    if ((bytes[1] & 255) == 1 && (bytes[0] & 255) == 254) {
      flagSet = true;
    } else {
      flagSet = false;
    }

    hexHeader = padHex(firstByte) + " " + padHex(seconByte) + " " + padHex(thirdByte) + " " + padHex(fourthByte) + " " + padHex(fifth) + " " + padHex(sixth) + " " + padHex(seven) + " " + padHex(ocho) + " " + padHex(nine) + " " + padHex(ten);
    return hexHeader;
  }

  /**
   * Each lowercase padded pair is followed by a space, so any non-empty result ends with a
   * trailing space.
   */
  public static String bytesToPaddedHex(byte[] bytes) {
    if (bytes.length == 0) {
      return "";
    } else {
      String hexData = "";

      for(int i = 0; i < bytes.length; ++i) {
        String encodedInt = Integer.toHexString(bytes[i] & 255);
        hexData = hexData + padHex(encodedInt) + " ";
      }

      return hexData;
    }
  }

  /**
   * Returns null when length is 0 or larger than the array. Returns the same array object when
   * length equals the array length, ignoring start, and otherwise a new copy beginning at start. A
   * start plus length past the end throws ArrayIndexOutOfBoundsException.
   */
  public static byte[] copyRange(byte[] origArr, int start, int length) {
    if (origArr.length >= length && length != 0) {
      if (origArr.length == length) {
        return origArr;
      } else {
        byte[] cpyArr = new byte[length];

        for(int i = 0; i < length; ++i) {
          cpyArr[i] = origArr[start++];
        }

        return cpyArr;
      }
    } else {
      return null;
    }
  }

  /**
   * Parses pairs of hex digits in either case. An odd trailing character is dropped, so ABC gives
   * the single byte 0xAB, and a non-hex character throws through hexCharValue.
   */
  public static byte[] hexToBytes(String hex) {
    int len = hex.length();
    byte[] result = new byte[len / 2];

    for(int i = 0; i < len - 1; i += 2) {
      result[i / 2] = (byte)((hexCharValue(hex.charAt(i)) << 4) + hexCharValue(hex.charAt(i + 1)));
    }

    return result;
  }

  public static int hexCharValue(char hexChar) {
    if (hexChar >= '0' && hexChar <= '9') {
      return hexChar - 48;
    } else if (hexChar >= 'A' && hexChar <= 'F') {
      return hexChar - 65 + 10;
    } else if (hexChar >= 'a' && hexChar <= 'f') {
      return hexChar - 97 + 10;
    } else {
      throw new RuntimeException("Invalid hex char '" + hexChar + "'");
    }
  }

  /**
   * Uses big-endian order, the reverse of bytesToIntLE, so 0x01020304 gives {1,2,3,4}.
   */
  public static byte[] intToBytes(int i) {
    byte[] b = new byte[4];

    for(int j = 0; j < 4; ++j) {
      b[j] = (byte)(i >> 24 - j * 8);
    }

    return b;
  }

  /**
   * bytesToHex output is uppercase, and the (..)* prefix keeps the match on a byte boundary, so
   * the result is true exactly when some byte is 0xFF. Once the regex matches, the remaining steps
   * always give true.
   */
  public static boolean hasFfMarker(byte[] bt) {
    String rawHex = bytesToHex(bt);
    String intHex = "";
    byte[] empty = new byte[0];
    if (!rawHex.matches("(..)*(FF|ff).*")) {
      return false;
    } else {
      int location = rawHex.indexOf("FF") / 2;
      intHex = bytesToHex(empty);
      return intHex.equals("");
    }
  }
}
