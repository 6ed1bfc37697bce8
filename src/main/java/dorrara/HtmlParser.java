/*
 * Acts as a Swing HTML parser callback that collects lookup parameters into a LookupParams object.
 * An OBJECT start tag whose class attribute equals MEDIATRACKER, ignoring case, opens a region
 * that the next OBJECT end tag closes. Inside that region, each PARAM tag's NAME chooses which
 * LookupParams field receives its VALUE.
 */
package dorrara;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlParser extends HTMLEditorKit.ParserCallback {
    LookupParams params;
    /**
     * Any OBJECT end tag clears this flag, including one that closes an object nested inside the
     * MEDIATRACKER object.
     */
    boolean inMediaTrackerObject;

    String objectClass;
    String paramName;


    public HtmlParser( LookupParams params ) {
        this.params = params;
    }


    public void handleStartTag( HTML.Tag t, MutableAttributeSet a, int pos ) {
        if ( t.equals( HTML.Tag.OBJECT ) ) {
            objectClass = (String) a.getAttribute( HTML.Attribute.CLASS );
            // An OBJECT with no class, or with another class, leaves the flag as it was.
            if ( objectClass == null )
                return;
            if ( objectClass.equalsIgnoreCase( "MEDIATRACKER" ) )
                inMediaTrackerObject = true;
        }
    }


    public void handleSimpleTag( HTML.Tag t, MutableAttributeSet a, int pos ) {
        if ( inMediaTrackerObject ) {
            // PARAM has no end tag, so the Swing parser reports it here as a simple tag.
            if ( t.equals( HTML.Tag.PARAM ) ) {
                try {
                    paramName = (String) a.getAttribute( HTML.Attribute.NAME );

                    // A PARAM without NAME leaves paramName null, and the exception that follows
                    // is printed by the outer catch; unknown names are ignored.
                    if ( paramName.equalsIgnoreCase( "VERSION" ) ) {
                        try {
                            // A missing or non-numeric value leaves version as it was, and the
                            // same holds for port below.
                            params.version = Float.valueOf(
                                    (String) a.getAttribute( HTML.Attribute.VALUE ) );
                        }
                        catch ( Exception ignoreExc ) {
                            ;
                        }
                    }
                    else if ( paramName.equalsIgnoreCase( "SOURCE" ) ) {
                        // For SOURCE and SEED, a later param overwrites an earlier one, and a
                        // missing VALUE stores null.
                        params.sourceUrl = (String) a.getAttribute( HTML.Attribute.VALUE );
                    }
                    else if ( paramName.equalsIgnoreCase( "HOST" ) ) {
                        // Repeated HOST params accumulate in document order, duplicates included.
                        params.hosts.addElement( (String) a.getAttribute( HTML.Attribute.VALUE ) );
                    }
                    else if ( paramName.equalsIgnoreCase( "PORT" ) ) {
                        try {
                            params.port = Integer.valueOf(
                                    (String) a.getAttribute( HTML.Attribute.VALUE ) );
                        }
                        catch ( Exception ignoreExc ) {
                            ;
                        }
                    }
                    else if ( paramName.equalsIgnoreCase( "SEED" ) ) {
                        params.seed = (String) a.getAttribute( HTML.Attribute.VALUE );
                    }
                }
                catch ( Exception ex ) {
                    ex.printStackTrace();
                }
            }
        }
    }


    public void handleEndTag( HTML.Tag t, int pos ) {
        if ( t.equals( HTML.Tag.OBJECT ) ) {
            inMediaTrackerObject = false;
        }
    }

}
