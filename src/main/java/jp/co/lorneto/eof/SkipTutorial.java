/*
 * Remembers the last URL containing "/tutorial/" in a private preference so that it survives
 * restarts, and hands it out once per instance through getUrlIfItsTutorial.
 */
package jp.co.lorneto.eof;

import android.content.Context;

import jp.co.lorneto.crossborder.lib.Storage;

public class SkipTutorial {

    private String m_last_url = null;
    private Storage m_storage = null;

    SkipTutorial(final Context context) {
        m_storage = new Storage();
        m_storage.setLocalStorage(context.getSharedPreferences("skp_url", Context.MODE_PRIVATE));
        m_last_url = m_storage.getLocalStorageString("url");
    }

    void storeUrl(final String url) {
        if (url == null) {
            return;
        }
        // A URL without "/tutorial/" is ignored rather than clearing the saved one.
        if (url.indexOf("/tutorial/") == -1) {
            return;
        }
        m_last_url = url;
        m_storage.setLocalStorageString("url", url);
    }

    final String getUrlIfItsTutorial() {
        if (m_last_url == null) {
            return null;
        }
        if (m_last_url.indexOf("/tutorial/") == -1) {
            return null;
        }

        final String tmp = m_last_url;
        // Only the in-memory copy is cleared. The preference keeps the URL, so a new instance
        // loads it again.
        m_last_url = null;
        return tmp;
    }

}
