/*
 * Stores page files in the app's files folder and parses them as plists. A page's root holds one
 * dict, whose known keys set Screen's static login values and the stored app version. Its elements
 * key holds an array of dicts, each becoming one ScreenElement. Missing and unparsable files both
 * read as null, which BasicActivity treats as the signal to store the bundled copy again.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Keeps the app's pages (plist files) in its files folder and reads them back. */
public class FileHandler {
    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public void saveScreen(String fileName, InputStream in) throws IOException {
        // FileOutputStream replaces any existing file of that name. The caller still owns and
        // closes the input stream.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies 8 KB at a time. read returns -1 at the end of the stream, which ends the
            // loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** The stored page, parsed, or null when it is not stored. App-wide values go to Screen and AppPreferences. */
    public Screen getScreen(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            // A plist file's root element is plist, and its first element child is the top-level
            // dict.
            Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            Screen screen = new Screen();
            // The dict is a HashMap, so keys are handled in no fixed order. That is harmless
            // because each key updates something different, and unknown keys are skipped.
            for (Map.Entry<String, Element> entry : dict(children(plist).get(0)).entrySet()) {
                // The text of the value element is used, so for example a string element holding 1
                // gives "1".
                String value = entry.getValue().getTextContent();
                switch (entry.getKey()) {
                    case "loginPage": Screen.setLoginPage(value); break;
                    case "appType": Screen.setAppType(value); break;
                    case "loginUrl": Screen.setLoginUrl(value); break;
                    case "incorrectText": Screen.setIncorrectText(value); break;
                    // Every page read that names latestVersion updates the stored version, not
                    // just the home page.
                    case "latestVersion": new AppPreferences(context).setAppVersion(value); break;
                    case "elements":
                        // The value of elements is an array element whose element children are
                        // dicts, read in document order, so the list keeps the page's order.
                        for (Element item : children(entry.getValue())) {
                            Map<String, Element> fields = dict(item);
                            ScreenElement element = new ScreenElement();
                            element.setTitle(fields.get("title").getTextContent());
                            element.setType(fields.get("type").getTextContent());
                            element.setTypeExtra(fields.get("typeExtra").getTextContent());
                            screen.getScreenElements().add(element);
                        }
                        break;
                }
            }
            return screen;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e("FileHandler", "Could not read " + fileName, e);
            return null;
        }
    }

    /** A plist dict: each key element followed by its value element. */
    private static Map<String, Element> dict(Element dict) {
        Map<String, Element> map = new HashMap<>();
        List<Element> items = children(dict);
        // Pairs children two by two: key, string, key, string becomes two entries. A trailing key
        // with no value is dropped, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < items.size(); i += 2) {
            map.put(items.get(i).getTextContent(), items.get(i + 1));
        }
        return map;
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        // Only element nodes are kept, so whitespace text and comments between tags never shift
        // the key and value pairing.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
