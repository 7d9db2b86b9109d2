/*
 * Stand-in for an OCR engine for Chinese ID cards (no served package offers one): it takes the
 * frame's bytes as the card's printed text (UTF-8), one "label value" per line, and returns the six
 * fields only when all of them are there.
 */
package cn.idcard.ocr;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class IdCardReader {
    private static final String[] LABELS = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码"};

    public static class Result {
        public String name, sex, nationality, birth, address, cardNo;
    }

    /** Reads a frame of width x height; null when the frame does not show a whole card. */
    public static Result read(byte[] frame, int width, int height) {
        if (frame == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (String line : new String(frame, Charset.forName("UTF-8")).split("\r?\n")) {
            line = line.trim();
            for (String label : LABELS) {
                if (line.startsWith(label) && line.length() > label.length()) {
                    fields.put(label, line.substring(label.length()).trim());
                    break;
                }
            }
        }
        for (String label : LABELS) {
            String value = fields.get(label);
            if (value == null || value.isEmpty()) {
                return null;
            }
        }
        Result result = new Result();
        result.name = fields.get("姓名");
        result.sex = fields.get("性别");
        result.nationality = fields.get("民族");
        result.birth = fields.get("出生");
        result.address = fields.get("住址");
        result.cardNo = fields.get("公民身份号码");
        return result;
    }
}
