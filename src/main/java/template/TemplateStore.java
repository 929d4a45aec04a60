/*
 * Parses a collage-type index file with a pull parser and turns each template element into a model
 * whose layout SVG is already loaded. The models are merged into a static map keyed by template
 * type as a string. prepare clears the map, load adds to it, and the getters read it, giving empty
 * results for a type that is absent. The map is a public static field that prepare replaces and
 * load mutates without any locking.
 */
package template;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lib.collageview.helpers.svg.SVGItem;

import dallavan.com.photoblender.model.TemplateModel;

/**
 * The collage templates, read once at start from the index assets/collage/&lt;collage type&gt;.xml and
 * kept by template type ("4113" shape, "4369" grid, "4097" circle, "8466" magazine).
 */
public class TemplateStore {
    public static Map<String, List<TemplateModel>> templatesByType = new HashMap<>();

    public static void prepare() {
        templatesByType = new HashMap<>();
    }

    public static void load(Context context, int collageType) throws IOException, XmlPullParserException {
        // Models are collected here and merged only after the whole file has parsed, so a parse
        // error or an unreadable SVG adds nothing from this file.
        Map<String, List<TemplateModel>> loaded = new HashMap<>();
        try (InputStream in = context.getAssets().open("collage/" + collageType + ".xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"template".equals(parser.getName())) {
                    continue;
                }
                // Integer.parseInt throws NumberFormatException when type, group or photos is
                // missing or not a number, and that ends the whole load.
                TemplateModel model = new TemplateModel(
                        Integer.parseInt(parser.getAttributeValue(null, "type")),
                        Integer.parseInt(parser.getAttributeValue(null, "group")),
                        parser.getAttributeValue(null, "name"),
                        Integer.parseInt(parser.getAttributeValue(null, "photos")),
                        parser.getAttributeValue(null, "svg"));
                model.thumbName = parser.getAttributeValue(null, "thumb");
                model.magazineImage = parser.getAttributeValue(null, "picture");
                // Each template's SVG is read here, eagerly, so a load costs one asset read per
                // template.
                model.setSvgItem(loadSvgItem(context, model.getSvgPath()));
                String key = String.valueOf(model.getType());
                if (!loaded.containsKey(key)) {
                    loaded.put(key, new ArrayList<>());
                }
                loaded.get(key).add(model);
            }
        }
        // putAll replaces a type's list wholesale: loading the same file twice does not duplicate
        // templates, and types from another index stay unless the same key appears again.
        templatesByType.putAll(loaded);
    }

    /**
     * Reads a layout SVG under assets/collage/svg/, e.g. "34/4/2.svg" for the 3:4 shape of "11/4/2.svg".
     */
    public static SVGItem loadSvgItem(Context context, String relPath) throws IOException, XmlPullParserException {
        try (InputStream in = context.getAssets().open("collage/svg/" + relPath)) {
            return SVGItem.parse(in, relPath);
        }
    }

    /**
     * 0 while a type is not loaded yet: loading runs in the background.
     */
    public static int getTemplateCount(int type) {
        List<TemplateModel> list = templatesByType.get(String.valueOf(type));
        return list == null ? 0 : list.size();
    }

    /**
     * Returns a new list of the type's templates whose group id matches, in index order; it is
     * empty when the type is not loaded or the group has no templates.
     */
    public static List<TemplateModel> getTemplates(int type, int groupId) {
        List<TemplateModel> result = new ArrayList<>();
        List<TemplateModel> list = templatesByType.get(String.valueOf(type));
        if (list != null) {
            for (TemplateModel model : list) {
                if (model.getGroupId() == groupId) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * The first template of each group, in group order.
     */
    public static List<TemplateModel> getMainTemplates(int type) {
        List<TemplateModel> result = new ArrayList<>();
        List<TemplateModel> list = templatesByType.get(String.valueOf(type));
        if (list != null) {
            for (TemplateModel model : list) {
                // Groups are ordered by their first appearance in the index: groups 2, 1, 2, 3
                // give the templates at positions 0, 1 and 3.
                boolean seen = false;
                for (TemplateModel main : result) {
                    seen |= main.getGroupId() == model.getGroupId();
                }
                if (!seen) {
                    result.add(model);
                }
            }
        }
        return result;
    }
}
