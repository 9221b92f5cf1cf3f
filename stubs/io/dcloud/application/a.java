// Stand-in for DCloud's web runtime (io.dcloud.*): the runtime's start-up state.
package io.dcloud.application;

import android.app.Application;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** One instance. d: start held back until consent. a(Application): starts the runtime. */
public class a {
    private static final a INSTANCE = new a();
    boolean d;
    private Application app;
    /** Native features (name -> class) read from assets/data/dcloud_properties.xml; null until started. */
    private Map<String, String> features;

    public static a b() {
        return INSTANCE;
    }

    void a(Application application) {
        Map<String, String> map = new LinkedHashMap<>();
        try (InputStream in = application.getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    map.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("dcloud_properties.xml", e);
        }
        features = map;
        app = application;
    }

    /** The application the runtime was started for; null before. */
    public Application app() {
        return app;
    }

    public Map<String, String> features() {
        return features;
    }
}
