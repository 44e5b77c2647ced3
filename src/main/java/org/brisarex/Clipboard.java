/*
 * Keeps one AppActivity in static state and uses it for clipboard access and for launching another
 * app. `init` must run first because every other method reads `_currentContext`, and it also takes
 * an initial snapshot of the clipboard. Reads return the first clip item's text, trimmed. Writes
 * are posted to the UI thread and cached in `_clipboardContent` at once. A native callback
 * receives text when the app is opened from a browser.
 */
package org.brisarex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class Clipboard {

    public static void init(AppActivity inContext) {
        _currentContext = inContext;
        onStart();
    }

    public static void onStart() {
        _clipboardContent = readClipboardImpl();
    }

    public native static void onStartAppFromBrowser(String inContentOfBrowser);

    public static void openWechat(){
        // Building and starting the activity is posted to the UI thread, so the launch happens
        // after this method has returned.
        _currentContext.runOnUiThread( new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the target app's launcher activity in its own task instead of on
                // this activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                _currentContext.startActivity(intent);
            }
        });
    }

    public static String readClipboard() {
        return readClipboardImpl();
    }

    /**
     * Only the first clip item is read. For example, a clip whose text is "  code123\n" yields
     * "code123". The result is "" when there is no clip, or when the item has no text.
     */
    private static String readClipboardImpl() {
        // The null-context guard and its "" result apply only when `_isDebug` is true.
        if (_isDebug && null == _currentContext) {
            Log.e(TAG, "_currentContext is null in readFromClipboard method. You should call CppUtils.init(this); in AppActivity.");
            return "";
        }

        ClipboardManager clipboard = (ClipboardManager) _currentContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        ClipData.Item item = null;
        if(clip != null)
            item = clip.getItemAt(0);
        String primary;
        if (item != null && item.getText() != null)
            primary = item.getText().toString().trim();
        else
            primary = "";
        return primary;
    }

    public static void writeToClipboard(String inContentForClipboard) {
        if (null == _currentContext) {
            Log.e(TAG, "_currentContext is null in writeToClipboard method. You should call CppUtils.init(this); in AppActivity.");
        }

        // A null argument is put on the clipboard as "", but the cache below stores the original
        // argument.
        final String content = null == inContentForClipboard ? "" : inContentForClipboard;
        _currentContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClipboardManager) _currentContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("simple text copy", content));
            }
        });

        // The cache is updated on the calling thread, before the posted clipboard write runs.
        _clipboardContent = inContentForClipboard;
    }

    private static String _clipboardContent = "";

    private static AppActivity _currentContext;

    final private static String TAG = "CLIPBOARD";
    private static boolean _isDebug = false;
}
