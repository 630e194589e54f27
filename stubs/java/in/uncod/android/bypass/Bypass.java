// Stand-in for Bypass (in.uncod.android.bypass), a Markdown renderer, written for this project;
// not the library's code. It turns Markdown into HTML and lets android.text.Html make the spans.
package in.uncod.android.bypass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the common part of Markdown: ATX headers (#), paragraphs (whose line breaks are kept),
 * block quotes (>), bulleted (-, *, +) and numbered (1.) lists, rules (---, ***), and
 * inline **strong**, *emphasis* / _emphasis_, `code`, [links](url), &lt;url&gt; autolinks and
 * ![images](src). Images are asked of the ImageGetter, when one is given.
 */
public class Bypass {

    public interface ImageGetter {
        Drawable getDrawable(String source);
    }

    private static final Pattern HEADER = Pattern.compile("^(#{1,6})\\s+(.*?)\\s*#*\\s*$");
    private static final Pattern BULLET = Pattern.compile("^\\s{0,3}[-*+]\\s+(.*)$");
    private static final Pattern NUMBERED = Pattern.compile("^\\s{0,3}\\d+\\.\\s+(.*)$");
    private static final Pattern QUOTE = Pattern.compile("^\\s{0,3}>\\s?(.*)$");
    private static final Pattern RULE = Pattern.compile("^\\s{0,3}([-*_])(\\s*\\1){2,}\\s*$");
    private static final Pattern CODE = Pattern.compile("`([^`]+)`");
    private static final Pattern IMAGE = Pattern.compile("!\\[([^\\]]*)\\]\\(([^)\\s]+)(?:\\s+&quot;[^)]*&quot;)?\\)");
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]+)\\]\\(([^)\\s]+)(?:\\s+&quot;[^)]*&quot;)?\\)");
    private static final Pattern AUTOLINK = Pattern.compile("&lt;((?:https?|mailto):[^\\s&]+)&gt;");

    public Bypass(Context context) {
    }

    public CharSequence markdownToSpannable(String markdown, final ImageGetter imageGetter) {
        Html.ImageGetter htmlImageGetter = null;
        if (imageGetter != null) {
            htmlImageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return imageGetter.getDrawable(source);
                }
            };
        }
        Spanned spanned = Html.fromHtml(toHtml(markdown), htmlImageGetter, null);
        // Html ends blocks with blank lines; they are not part of the text.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
            end--;
        text.delete(end, text.length());
        return text;
    }

    /**
     * Block structure, line by line: a paragraph runs until a blank line or another block starts.
     */
    static String toHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        String openList = null;
        for (String line : markdown.replace("\r\n", "\n").split("\n", -1)) {
            Matcher header = HEADER.matcher(line);
            Matcher bullet = BULLET.matcher(line);
            Matcher numbered = NUMBERED.matcher(line);
            Matcher quote = QUOTE.matcher(line);
            boolean rule = RULE.matcher(line).matches();
            boolean blank = line.trim().isEmpty();
            boolean listItem = !rule && (bullet.matches() || numbered.matches());

            if (blank || header.matches() || rule || listItem || quote.matches())
                closeParagraph(html, paragraph);
            if (openList != null && !listItem && (blank || header.matches() || rule || quote.matches())) {
                html.append("</").append(openList).append('>');
                openList = null;
            }

            if (blank)
                continue;
            if (header.matches()) {
                int level = header.group(1).length();
                html.append("<h").append(level).append('>').append(inline(header.group(2)))
                        .append("</h").append(level).append('>');
            } else if (rule) {
                html.append("<hr>");
            } else if (listItem) {
                String tag = bullet.matches() ? "ul" : "ol";
                if (!tag.equals(openList)) {
                    if (openList != null)
                        html.append("</").append(openList).append('>');
                    html.append('<').append(tag).append('>');
                    openList = tag;
                }
                html.append("<li>").append(inline(bullet.matches() ? bullet.group(1) : numbered.group(1))).append("</li>");
            } else if (quote.matches()) {
                html.append("<blockquote>").append(inline(quote.group(1))).append("</blockquote>");
            } else if (openList != null) {
                // A lazy continuation of the last list item
                int close = html.lastIndexOf("</li>");
                html.insert(close, " " + inline(line.trim()));
            } else {
                if (paragraph.length() > 0)
                    paragraph.append("<br>");
                paragraph.append(inline(line.trim()));
            }
        }
        closeParagraph(html, paragraph);
        if (openList != null)
            html.append("</").append(openList).append('>');
        return html.toString();
    }

    private static void closeParagraph(StringBuilder html, StringBuilder paragraph) {
        if (paragraph.length() > 0) {
            html.append("<p>").append(paragraph).append("</p>");
            paragraph.setLength(0);
        }
    }

    /**
     * Inline markup of one line of text. Code spans, images, autolinks and link tags are set aside
     * as numbered placeholders first, so nothing inside them is read as emphasis.
     */
    static String inline(String text) {
        List<String> kept = new ArrayList<>();
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        html = keep(html, CODE, kept, "<tt>$1</tt>", null);
        html = keep(html, IMAGE, kept, "<img src=\"$2\" alt=\"$1\">", null);
        html = keep(html, AUTOLINK, kept, "<a href=\"$1\">$1</a>", null);
        html = keep(html, LINK, kept, "<a href=\"$2\">", "$1");
        html = html.replaceAll("(\\*\\*|__)(?=\\S)(.+?)(?<=\\S)\\1", "<b>$2</b>")
                .replaceAll("(?<![\\w*])\\*(?=\\S)(.+?)(?<=\\S)\\*(?!\\*)", "<i>$1</i>")
                .replaceAll("(?<!\\w)_(?=\\S)(.+?)(?<=\\S)_(?!\\w)", "<i>$1</i>");
        // Later pieces may hold earlier ones (an image's alt text may hold code), so last first
        for (int i = kept.size() - 1; i >= 0; i--)
            html = html.replace(placeholder(i), kept.get(i));
        return html;
    }

    private static String placeholder(int index) {
        return "\u0000" + index + "\u0000";
    }

    /**
     * Each match becomes a placeholder for what replacement makes of it. With a visible part (a
     * link's text), the placeholder is followed by that part, still open to emphasis, and by a
     * placeholder for the closing tag.
     */
    private static String keep(String text, Pattern pattern, List<String> kept, String replacement, String visible) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            kept.add(pattern.matcher(matcher.group()).replaceFirst(replacement));
            String inPlace = placeholder(kept.size() - 1);
            if (visible != null) {
                kept.add("</a>");
                inPlace += pattern.matcher(matcher.group()).replaceFirst(visible) + placeholder(kept.size() - 1);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(inPlace));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
