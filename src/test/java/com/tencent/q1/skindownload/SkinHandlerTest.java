/*
 * Checks two things: that packaged resources resolve through the R ids under the app's package,
 * and that SkinHandler builds a skin list from SAX events. An inline XML list is parsed through a
 * namespace-aware XMLReader whose content handler is SkinHandler. The list is then read back by
 * index and through its last item.
 */
package com.tencent.q1.skindownload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.q1.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinHandlerTest {

    @Test
    public void packagedResourcesLoadUnderTheIdsOfRJava() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.tencent.q1", app.getPackageName());
        assertEquals("Messenger", app.getString(R.string.app_name));
    }

    @Test
    public void skinListIsReadItemByItem() throws Exception {
        // The second item has only a title and a file, which shows that an item with missing
        // fields is still added.
        String xml = "<skins><item><title data=\"Blue\"/><downdir data=\"http://skins.example/\"/>"
                + "<file data=\"blue.apk\"/><size data=\"120K\"/><packagename data=\"qq.skin.blue\"/></item>"
                + "<item><title data=\"Red\"/><file data=\"red.apk\"/></item></skins>";
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader xr = spf.newSAXParser().getXMLReader();
        SkinHandler handler = new SkinHandler();
        xr.setContentHandler(handler);
        xr.parse(new InputSource(new StringReader(xml)));
        SkinlistItemSet set = handler.getSkinlistItemSet();
        assertEquals(2, set.getMySkinlistItems().size());
        SkinlistItem blue = set.getMySkinlistItems().get(0);
        // The title element's data attribute becomes the alias name.
        assertEquals("Blue", blue.getAliasName());
        assertEquals("blue.apk", blue.getFileName());
        assertEquals("qq.skin.blue", blue.getPackageName());
        // The last item is the second one parsed, so items are kept in document order.
        assertEquals("red.apk", set.getLastSkinlistItem().getFileName());
    }
}
