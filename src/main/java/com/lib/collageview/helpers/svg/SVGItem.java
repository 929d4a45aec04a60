/*
 * Parses a layout SVG in one forward pass over the pull parser's start tags. The svg element gives
 * the canvas size, and each supported shape element becomes a path-data string appended in
 * document order, so slot i is the i-th shape. The strings are what is kept and parcelled;
 * getPaths turns them into new Path objects on every call.
 */
package com.lib.collageview.helpers.svg;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout read from an SVG: the viewBox size and one photo slot per shape
 * (path, rect, polygon, circle), in document order, kept as SVG path data.
 */
public class SVGItem implements Parcelable {
    private final float width;
    private final float height;
    /**
     * Index order is slot order. The constructor copies the list, so later changes to the caller's
     * list don't reach it.
     */
    private final ArrayList<String> pathData;
    private final String svgPath;

    public SVGItem(float width, float height, List<String> pathData, String svgPath) {
        this.width = width;
        this.height = height;
        this.pathData = new ArrayList<>(pathData);
        this.svgPath = svgPath;
    }

    protected SVGItem(Parcel in) {
        // Reads in the same order writeToParcel writes: width, height, path list, svg path.
        this(in.readFloat(), in.readFloat(), in.createStringArrayList(), in.readString());
    }

    public static SVGItem parse(InputStream in, String svgPath) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        float w = 0;
        float h = 0;
        List<String> shapes = new ArrayList<>();
        // Other events and unknown tags are skipped. Tags such as groups are passed over, but
        // shapes nested inside them are still read.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "svg": {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        // Only the third and fourth numbers are used, so "0 0 300 200" gives 300
                        // by 200 and the origin is ignored.
                        String[] v = viewBox.trim().split("[\\s,]+");
                        w = Float.parseFloat(v[2]);
                        h = Float.parseFloat(v[3]);
                    } else {
                        // Without a viewBox, the width and height attributes are used, with "px"
                        // stripped.
                        w = number(parser, "width");
                        h = number(parser, "height");
                    }
                    break;
                }
                case "path":
                    shapes.add(parser.getAttributeValue(null, "d"));
                    break;
                case "rect": {
                    float x = number(parser, "x");
                    float y = number(parser, "y");
                    float rw = number(parser, "width");
                    float rh = number(parser, "height");
                    // Example: x 10, y 20, width 100, height 50 gives "M10.0,20.0 H110.0 V70.0
                    // H10.0 Z".
                    shapes.add("M" + x + "," + y + " H" + (x + rw) + " V" + (y + rh) + " H" + x + " Z");
                    break;
                }
                case "polygon": {
                    String[] p = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                    StringBuilder d = new StringBuilder();
                    // Coordinates are taken in pairs, and an odd last number is dropped.
                    for (int i = 0; i + 1 < p.length; i += 2) {
                        d.append(i == 0 ? "M" : " L").append(p[i]).append(',').append(p[i + 1]);
                    }
                    shapes.add(d.append(" Z").toString());
                    break;
                }
                case "circle": {
                    float cx = number(parser, "cx");
                    float cy = number(parser, "cy");
                    float r = number(parser, "r");
                    // Two half-circle arcs run from the left point to the right one and back. For
                    // cx 50, cy 50, r 10 the path goes from 40,50 to 60,50 and back to 40,50.
                    shapes.add("M" + (cx - r) + "," + cy + " A" + r + "," + r + " 0 1,0 " + (cx + r) + "," + cy
                            + " A" + r + "," + r + " 0 1,0 " + (cx - r) + "," + cy + " Z");
                    break;
                }
                default:
                    break;
            }
        }
        // A missing or non-positive size, or no shape at all, fails the whole parse.
        if (w <= 0 || h <= 0 || shapes.isEmpty()) {
            throw new XmlPullParserException("no viewBox or no shape in " + svgPath);
        }
        return new SVGItem(w, h, shapes, svgPath);
    }

    private static float number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing attribute counts as 0; text that isn't a number throws NumberFormatException.
        return value == null ? 0 : Float.parseFloat(value.replace("px", "").trim());
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getPhotoCount() {
        return pathData.size();
    }

    public String getSvgPath() {
        return svgPath;
    }

    /**
     * The slot shapes in viewBox coordinates.
     */
    public List<Path> getPaths() {
        List<Path> paths = new ArrayList<>();
        for (String d : pathData) {
            paths.add(PathParser.createPathFromPathData(d));
        }
        return paths;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeStringList(pathData);
        dest.writeString(svgPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVGItem> CREATOR = new Creator<SVGItem>() {
        @Override
        public SVGItem createFromParcel(Parcel in) {
            return new SVGItem(in);
        }

        @Override
        public SVGItem[] newArray(int size) {
            return new SVGItem[size];
        }
    };
}
