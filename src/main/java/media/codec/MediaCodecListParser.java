/*
 * Reads a codec-capability XML document with a SAX handler and keeps the limits of the H.264
 * ("video/avc") encoder and decoder entries it matches. readSystemCodecs pipes the output of a
 * shell cat of a system XML file into parseStream, which runs a SAX parser with this object as the
 * handler. startElement and endElement share the integer state to track whether parsing is inside
 * an Encoders or Decoders section and inside a matching MediaCodec element. Limit elements are
 * copied only into the entry being read, and results are read afterwards through getEncoder or
 * toString.
 */
package media.codec;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaCodecListParser extends DefaultHandler {

    /**
     * Holds one codec entry's attribute text unconverted. A field stays null when its Limit
     * element was absent. minSize and maxSize come from the size Limit's min and max, alignment
     * and blockSize from its value attribute, and blocksPerSecond and bitrate from its range
     * attribute.
     */
    public static class CodecSpec {
        public String name;
        public String type;
        public String minSize;
        public String maxSize;
        public String alignment;
        public String blockSize;
        public String blocksPerSecond;
        public String bitrate;

        /**
         * Splits on the letter x and parses each part, so "176x144" gives {176, 144} and "1920"
         * gives {1920}. Null or empty input returns null. A non-numeric part is logged and left as
         * 0 in its slot, so "abcx144" gives {0, 144}.
         */
        public int[] parseSize(String itemValue) {
            if (TextUtils.isEmpty(itemValue)) {
                return null;
            }
            String[] splits = itemValue.split("x");
            if (splits != null) {
                int[] rst = new int[splits.length];
                for (int i = 0; i < splits.length; i++) {
                    try {
                        rst[i] = Integer.parseInt(splits[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return rst;
            }
            return null;
        }

        @Override
        public String toString() {
            return "{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", minSize='" + minSize + '\'' +
                    ", maxSize='" + maxSize + '\'' +
                    ", alignment='" + alignment + '\'' +
                    ", blockSize='" + blockSize + '\'' +
                    ", blocksPerSecond='" + blocksPerSecond + '\'' +
                    ", bitrate='" + bitrate + '\'' +
                    '}';
        }
    }

    public static class EncoderInfo extends CodecSpec {

    }

    public static class DecoderInfo extends CodecSpec {

    }

    /**
     * A new object replaces this each time a matching MediaCodec element starts; it stays null
     * until one is found.
     */
    private EncoderInfo encoder;
    private DecoderInfo decoder;

    /**
     * 0 means outside any section or past a matching entry, 1 inside Encoders, 2 inside Decoders,
     * 11 inside the matching encoder, and 21 inside the matching decoder.
     */
    private int state = 0;

    public EncoderInfo getEncoder() {
        return encoder;
    }

    public void readSystemCodecs() throws IOException {
        Process p = Runtime.getRuntime().exec("cat /system/etc/media_codecs_google_video.xml");
        InputStream stream = null;
        if (p != null) {
            stream = p.getInputStream();
        }
        parseStream(stream);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A matching codec's end drops state to 0, not back to 1 or 2. Later MediaCodec entries in
        // the same section then match only after another Encoders or Decoders element starts.
        if ("MediaCodec".equals(qName)) {
            if (state == 11) {
                state = 0;
            }
            if (state == 21) {
                state = 0;
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // This is read for every element. On MediaCodec it is the codec name; on Limit it selects
        // which limit is described.
        String name = attributes.getValue("name");
        if ("Encoders".equals(qName)) {
            state = 1;
        } else if ("Decoders".equals(qName)) {
            state = 2;
        } else if ("MediaCodec".equals(qName)) {
            String type = attributes.getValue("type");
            //read encoder info
            if (name != null && name.endsWith("h264.encoder") && "video/avc".equals(type) && (state == 1)) {
                encoder = new EncoderInfo();
                encoder.name = name;
                encoder.type = type;
                state = 11;
            } else if (name != null && name.endsWith("h264.decoder") && "video/avc".equals(type) && (state == 2)) { //read decoder info
                decoder = new DecoderInfo();
                decoder.name = name;
                decoder.type = type;
                state = 21;
            }
        } else if ("Limit".equals(qName)) {
            try {
                //encoder limit
                if (state == 11) {
                    if ("size".equals(name)) {
                        encoder.minSize = attributes.getValue("min");
                        encoder.maxSize = attributes.getValue("max");
                    } else if ("alignment".equals(name)) {
                        encoder.alignment = attributes.getValue("value");
                    } else if ("block-size".equals(name)) {
                        encoder.blockSize = attributes.getValue("value");
                    } else if ("blocks-per-second".equals(name)) {
                        encoder.blocksPerSecond = attributes.getValue("range");
                    } else if ("bitrate".equals(name)) {
                        encoder.bitrate = attributes.getValue("range");
                    }
                } else if (state == 21) {
                    if ("size".equals(name)) {
                        decoder.minSize = attributes.getValue("min");
                        decoder.maxSize = attributes.getValue("max");
                    } else if ("alignment".equals(name)) {
                        decoder.alignment = attributes.getValue("value");
                    } else if ("block-size".equals(name)) {
                        decoder.blockSize = attributes.getValue("value");
                    } else if ("blocks-per-second".equals(name)) {
                        decoder.blocksPerSecond = attributes.getValue("range");
                    } else if ("bitrate".equals(name)) {
                        decoder.bitrate = attributes.getValue("range");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public String toString() {
        return "MediaCodecsInfo{" +
                "Encoders=" + encoder +
                ", Decoders=" + decoder +
                '}';
    }

    /**
     * A null stream returns without parsing. One byte is read and pushed back, so an empty stream
     * is closed before the SAX parser sees it. The parser then reads that byte again, and closing
     * the wrapper in finally also closes the original stream.
     */
    public void parseStream(InputStream stream) throws IOException {
        if (stream == null) {
            return;
        }
        //SAX解析器
        PushbackInputStream pushback = new PushbackInputStream(stream);
        int first = pushback.read();
        if (first < 0) {
            stream.close();
            return;
        }
        pushback.unread(first);
        stream = pushback;
        SAXParserFactory saxfac = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = saxfac.newSAXParser();
            if (saxparser != null) {
                saxparser.parse(stream, this);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

}
