/*
 * Shows the given HTML in a local contenteditable page inside the WebView and keeps a Java copy of
 * it. init loads the page once. setHtml stores the string and, after onPageFinished has set
 * pageReady, pushes it through setContent. setContent parses the string, strips listed elements
 * and some attributes, and moves the rest into the editor div. Each input event in the page sends
 * the div's innerHTML back through the bridge, and that replaces the stored copy that getHtml
 * returns.
 */
package com.pelvara.app.oa.mail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * An editable HTML area (the original text of a forwarded or replied mail): the HTML is shown in a
 * contenteditable page, every change is reported back through a script bridge, so getHtml gives
 * the edited HTML.
 */
public class RichEditor extends WebView {

    /**
     * setContent removes script, iframe, object and similar elements. It then drops every
     * attribute whose name starts with "on", or whose value starts with "javascript:" or
     * "vbscript:" once whitespace and control characters are removed and it is lowercased, so a
     * value of " Java Script:x" is dropped too.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
            + "<body style=\"margin:8px;\"><div id=\"editor\" contenteditable=\"true\" style=\"min-height:100px;outline:none;\"></div>"
            + "<script>var e=document.getElementById('editor');"
            + "function setContent(h){var d=new DOMParser().parseFromString(h,'text/html');"
            + "var r=d.body.querySelectorAll('script,iframe,frame,frameset,object,embed,applet,link,meta,base,animate,set');"
            + "for(var i=0;i<r.length;i++){if(r[i].parentNode){r[i].parentNode.removeChild(r[i]);}}"
            + "var a=d.body.getElementsByTagName('*');"
            + "for(var j=0;j<a.length;j++){for(var k=a[j].attributes.length-1;k>=0;k--){var t=a[j].attributes[k];"
            + "var v=String(t.value).replace(/[\\s\\x00-\\x1f]/g,'').toLowerCase();"
            + "if(t.name.toLowerCase().indexOf('on')==0||v.indexOf('javascript:')==0||v.indexOf('vbscript:')==0){a[j].removeAttribute(t.name);}}}"
            + "e.innerHTML='';while(d.body.firstChild){e.appendChild(d.body.firstChild);}}"
            + "e.addEventListener('input',function(){RichEditorBridge.onChange(e.innerHTML);});</script>"
            + "</body></html>";

    private String html = "";
    /**
     * False until the page has loaded. Calls to setHtml before then only store the string, and
     * onPageFinished pushes the last one stored.
     */
    private boolean pageReady;

    public RichEditor(Context context) {
        super(context);
        init();
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageReady = true;
                pushHtml();
            }
        });
        loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
    }

    /** Shows the HTML for editing. */
    public void setHtml(String html) {
        this.html = html == null ? "" : html;
        if (pageReady) {
            pushHtml();
        }
    }

    /** The HTML as edited. */
    public String getHtml() {
        return html;
    }

    private void pushHtml() {
        // JSONObject.quote turns the HTML into a double-quoted string with its quotes, backslashes
        // and line breaks escaped, so it reaches setContent as a single argument.
        loadUrl("javascript:setContent(" + JSONObject.quote(html) + ");");
    }

    private class Bridge {
        @JavascriptInterface
        public void onChange(String content) {
            html = content == null ? "" : content;
        }
    }
}
