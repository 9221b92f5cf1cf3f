// Stand-in for a Sunmi receipt printer device: lays out what it is sent as plain text lines
// (alignment, columns, the QR payload as a text line, paper feed) that a caller can read back.
package woyou.aidlservice.jiuiv5;

import java.util.ArrayList;
import java.util.List;

public class StandInPrinter extends IWoyouService.Stub {
    private final int paperMm;
    private final int columns;
    private final List<String> lines = new ArrayList<>();
    private final StringBuilder line = new StringBuilder();
    private int alignment;

    public StandInPrinter(int paperMm) {
        this.paperMm = paperMm;
        this.columns = paperMm == 58 ? 32 : 48;
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    @Override
    public int getPrinterPaper() {
        return paperMm;
    }

    @Override
    public synchronized void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public synchronized void printText(String text, float size, boolean bold, boolean underline) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                lines.add(align(line.toString(), columns, alignment));
                line.setLength(0);
            } else {
                line.append(c);
            }
        }
    }

    @Override
    public synchronized void printColumnsText(String[] texts, int[] widths, int[] aligns) {
        int sum = 0;
        for (int w : widths) {
            sum += w;
        }
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int width = columns * widths[i] / sum;
            String cell = align(texts[i], width, aligns[i]);
            row.append(cell);
            for (int pad = cell.length(); pad < width && i < texts.length - 1; pad++) {
                row.append(' ');
            }
        }
        lines.add(row.toString());
    }

    @Override
    public synchronized void printQRCode(String data, int moduleSize, int errorLevel) {
        lines.add(align("[QR] " + data, columns, alignment));
    }

    @Override
    public synchronized void lineWrap(int count) {
        if (line.length() > 0) {
            printText("\n", 0, false, false);
        }
        for (int i = 0; i < count; i++) {
            lines.add("");
        }
    }

    private static String align(String text, int width, int alignment) {
        int pad = alignment == 0 ? 0 : Math.max(0, width - text.length()) / (alignment == 1 ? 2 : 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pad; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }
}
