/*
 * Turns a BoxHeader and the current ParseContext into a Box, possibly throwing IOException.
 */
package media.isobmff;

import parsing.ParseContext;

import java.io.IOException;

import boxes.Box;
import boxes.BoxHeader;

public interface BoxReader {
    Box read(ParseContext context, BoxHeader header) throws IOException;
}
