/*
 * Keeps back-navigation URLs. m_current_url is the page now shown, and m_url_stack holds earlier
 * pages, newest at index 0, capped at m_max_retrieval entries. add pushes the old current URL when
 * a different one arrives, and fetch pops the newest entry and makes it current. The static
 * isNotEmpty and isEmpty string tests share no state with the stack.
 */
package jp.co.lorneto.crossborder.lib;

import java.util.ArrayList;
import java.util.List;

public class HistoryStack {
    static final String TAG = "UrlStack";
    private List<String> m_url_stack;
    private String m_current_url = null;
    private int m_max_retrieval = 0;


    public HistoryStack(int max_retrieval) throws IndexOutOfBoundsException {
        m_url_stack = new ArrayList<String>();

        // A limit of 0 or less throws IndexOutOfBoundsException.
        if (max_retrieval <= 0) {
            throw new IndexOutOfBoundsException();
        }
        m_max_retrieval = max_retrieval;
    }

    public void clearAll() {
        m_current_url = null;
        if (m_url_stack.size() != 0) {
            m_url_stack.clear();
        }
    }

    public void add(String url) {
        // Null URLs and any URL containing "bgcolor" are ignored. The indexOf check on the next
        // line also skips URLs that start with about:blank.
        if (url == null || url.indexOf("bgcolor") != -1) {
            return;
        }

        if (url != null && url.indexOf("about:blank") != 0) {
            // The first accepted URL only becomes current: the equals check below then matches, so
            // nothing is pushed. A repeat of the current URL is skipped the same way.
            if (m_current_url == null) {
                m_current_url = url;
            }

            if (m_current_url == null || m_current_url.equals(url) == false) {
                m_url_stack.add(0, m_current_url);

                // The size can pass the limit by one at most, so removing index m_max_retrieval
                // drops the oldest entry. With limit 2, adding A, B, C, D leaves [C, B] with D
                // current.
                if (m_max_retrieval < m_url_stack.size()) {
                    m_url_stack.remove(m_max_retrieval);
                }

                m_current_url = url;
            }
        }
    }

    // 1つ前のURLを取り出してスタックから削除する。
    public final String fetch() {
        if (m_url_stack.size() == 0) {
            return null;
        } else {
            // The URL that was current is dropped, not kept for going forward. An empty stack
            // returns null and leaves the current URL unchanged.
            m_current_url = m_url_stack.get(0);
            m_url_stack.remove(0);
            return m_current_url;
        }
    }

    public String getCurrentUrl() {
        return m_current_url;
    }

    private static boolean _checkStrEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    public static boolean isNotEmpty(String str) {
        // False for null, an empty string, a whitespace-only string and the exact string "None".
        return !(str == null || _checkStrEmpty(str) || _checkStrEmpty(str.trim()) || str.equals("None"));
    }

    public static boolean isEmpty(String str) {
        return !HistoryStack.isNotEmpty(str);
    }
}
