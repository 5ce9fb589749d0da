package gw.xml.gx;

import java.util.Arrays;

/**
 * A failure of a gx model or of a send, named by its key; the message is the key followed by the
 * arguments.
 */
public class GxException extends RuntimeException {

  public GxException(Throwable cause, String key, Object... args) {
    super(args.length == 0 ? key : key + " " + Arrays.toString(args), cause);
  }
}
