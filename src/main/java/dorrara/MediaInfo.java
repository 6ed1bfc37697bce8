package dorrara;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * Contains streaming name, dimensions and ports. Data container for
 * serializable message sending.
 */
class MediaInfo implements Serializable
{
   /**
    * MediaUtils.serialize sends the whole object, so adding or renaming fields changes what peers
    * receive.
    */
   String   title;
   Dimension resolution;
   int[]    ports;
}
