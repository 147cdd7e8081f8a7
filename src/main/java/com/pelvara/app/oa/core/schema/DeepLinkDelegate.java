/*
 * Routes a deep link URI to an activity using route tables from four module loaders, queried in
 * constructor order, with the first match winning. dispatch merges path and query parameters into
 * the extras and builds the target intent. The intent comes either from the matched class or from
 * a public method looked up by name that returns an Intent or a TaskStackBuilder, and is then
 * started. Each returned result is built by buildResult, which also sends a local broadcast
 * describing it. A null activity or intent throws, while routing failures come back as
 * unsuccessful results.
 */
package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.app.oa.AppDeepLinkModuleLoader;
import com.pelvara.lib.account.AccountDeepLinkModuleLoader;
import com.lanritor.contact.ContactDeepLinkModuleLoader;
import com.lanritor.libzxing.ZXingDeepLinkModuleLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Main class responsible for dispatching deep links to the correct Activity
 * <p/>
 * This class uses Parsers in order to match a given deep link URI with the correct entity (Activity
 * or Method).
 */
public final class DeepLinkDelegate {

    private final static String LOG_TAG = "DeepLinkDelegate";

    /**
     * Order matters: an earlier loader shadows later ones for any URI that both can parse.
     */
    private final List<? extends Parser> parsers;

    public DeepLinkDelegate(AppDeepLinkModuleLoader loader, AccountDeepLinkModuleLoader accountDeepLinkModuleLoader,
                            ContactDeepLinkModuleLoader contactDeepLinkModuleLoader,
                            ZXingDeepLinkModuleLoader zXingDeepLinkModuleLoader) {
        parsers = Arrays.asList(loader, accountDeepLinkModuleLoader, contactDeepLinkModuleLoader, zXingDeepLinkModuleLoader);
    }

    /**
     * Returns null when no loader recognises the URL, which dispatch reports as no registered
     * entity.
     */
    private DeepLinkEntry findEntry(String url) {
        DeepLinkEntry deepLinkEntry = null;
        for (Parser parser : parsers) {
            deepLinkEntry = parser.parseUri(url);
            if (deepLinkEntry != null) {
                break;
            }
        }
        return deepLinkEntry;
    }

    /**
     * @return Result of the deep link. If there were any errors, it's included in the result.
     */
    public DeepLinkResult dispatchActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity == null");
        }

        return dispatch(activity, activity.getIntent());
    }

    /**
     * @return Result of the deep link. If there were any errors, it's included in the result.
     */
    public DeepLinkResult dispatch(Activity sourceActivity, Intent sourceIntent) {
        if (sourceActivity == null) {
            throw new NullPointerException("activity == null");
        }
        if (sourceIntent == null) {
            throw new NullPointerException("sourceIntent == null");
        }

        // Without data there is nothing to match, so the failure result carries a null uri and the
        // broadcast carries an empty string.
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            return buildResult(sourceActivity,
                    false,
                    null,
                    "No Uri in given activity's intent.");
        }

        String url = uri.toString();

        DeepLinkEntry entry = findEntry(url);
        if (entry != null) {
            DeepLinkUri deepLinkUri = DeepLinkUri.parse(url);
            // Path placeholders are extracted first, then each query parameter is put on top, so a
            // query value replaces a same-named path value with a warning; for a repeated name the
            // last value wins, e.g. ?id=1&id=2 leaves id=2.
            Map<String, String> params = entry.getParameters(url);
            for (String queryParameterName : deepLinkUri.queryParameterNames()) {
                for (String value : deepLinkUri.queryParameterValues(queryParameterName)) {
                    if (params.containsKey(queryParameterName)) {
                        Log.w(LOG_TAG, "Duplicate parameter name in path and query param: " +
                                queryParameterName);
                    }
                    params.put(queryParameterName, value);
                }
            }
            // The full original URI is always added under deep_link_uri, replacing any parameter
            // of that name.
            params.put("deep_link_uri", uri.toString());

            Bundle extras;
            // Incoming extras are copied and the link parameters are written over them as strings,
            // so a parameter replaces an extra with the same key.
            if (sourceIntent.getExtras() != null) {
                extras = new Bundle(sourceIntent.getExtras());
            } else {
                extras = new Bundle();
            }
            for (Map.Entry<String, String> param : params.entrySet()) {
                extras.putString(param.getKey(), param.getValue());
            }

            try {
                Class<?> activityClass = entry.getActivityClass();
                Intent resultIntent;
                TaskStackBuilder taskStackBuilder = null;
                // CLASS entries start the matched class directly, while method entries call a
                // named public method on it that builds the intent.
                if (entry.getType() == DeepLinkEntry.Type.CLASS) {
                    resultIntent = new Intent(sourceActivity, activityClass);
                } else {
                    Method method;
                    try {
                        // The Context-only signature is tried first; if it is absent, the
                        // Context-plus-Bundle one is looked up, and if that is missing too, its
                        // NoSuchMethodException reaches the outer catch as a non-existent method.
                        method = activityClass.getMethod(entry.getMethod(), Context.class);
                        if (!method.getReturnType().equals(TaskStackBuilder.class)) {
                            // The method is invoked with the class object as receiver, which works
                            // for static methods since the receiver is then ignored.
                            resultIntent = (Intent)method.invoke(activityClass, sourceActivity);
                        } else {
                            taskStackBuilder = (TaskStackBuilder)method.invoke(activityClass,
                                    sourceActivity);
                            // An empty stack has no intent to decorate or start, so it is reported
                            // as a failure.
                            if (taskStackBuilder.getIntentCount() == 0) {
                                return buildResult(sourceActivity,
                                        false,
                                        uri,
                                        "Could not deep link to method: " + entry.getMethod() +
                                                " intents length == 0");
                            }
                            // The last intent in the stack is the top activity, so the extras,
                            // flags and referrer added below go to it; editIntentAt returns the
                            // builder's own intent, so those changes are in place when
                            // startActivities runs.
                            resultIntent = taskStackBuilder.editIntentAt(taskStackBuilder
                                    .getIntentCount() - 1);
                        }
                    } catch (NoSuchMethodException e) {
                        method = activityClass.getMethod(entry.getMethod(), Context.class,
                                Bundle.class);
                        if (method.getReturnType().equals(TaskStackBuilder.class)) {
                            taskStackBuilder = (TaskStackBuilder)method.invoke(activityClass,
                                    sourceActivity, extras);
                            if (taskStackBuilder.getIntentCount() == 0) {
                                return buildResult(sourceActivity,
                                        false,
                                        uri,
                                        "Could not deep link to method: " + entry.getMethod() +
                                                " intents length == 0");
                            }
                            resultIntent = taskStackBuilder.editIntentAt(taskStackBuilder
                                    .getIntentCount() - 1);
                        } else {
                            resultIntent = (Intent)method.invoke(activityClass, sourceActivity, extras);
                        }
                    }
                }

                // Copy the action and data from the incoming intent if the returned intent
                // doesn't have a value.
                if (resultIntent.getAction() == null) {
                    resultIntent.setAction(sourceIntent.getAction());
                }
                if (resultIntent.getData() == null) {
                    resultIntent.setData(sourceIntent.getData());
                }

                // putExtras runs after the intent was built, so link parameters replace any
                // same-key extras the factory method set.
                resultIntent.putExtras(extras);
                // The is_deep_link_flag extra and the referrer URI mark the target as opened from
                // a deep link.
                resultIntent.putExtra("is_deep_link_flag", true);

                resultIntent.putExtra(Intent.EXTRA_REFERRER, uri);

                // setFlags overwrites the intent's flags with FORWARD_RESULT, so a caller waiting
                // for a result receives it from the target activity instead of this trampoline.
                if (sourceActivity.getCallingActivity() != null) {
                    // Support result-based deep links
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }

                // With a task stack the whole back stack is started at once; otherwise only the
                // single intent is started.
                if (taskStackBuilder != null) {
                    taskStackBuilder.startActivities();
                } else {
                    sourceActivity.startActivity(resultIntent);
                }
                return buildResult(sourceActivity, true, uri, null);
            } catch (NoSuchMethodException e) {
                return buildResult(sourceActivity,
                        false,
                        uri,
                        "Deep link to non-existent method: " + entry.getMethod());
            } catch (IllegalAccessException e) {
                return buildResult(sourceActivity,
                        false,
                        uri,
                        "Could not deep link to method: " + entry.getMethod());
            } catch (InvocationTargetException e) {
                return buildResult(sourceActivity,
                        false,
                        uri,
                        "Could not deep link to method: " + entry.getMethod());
            }
        } else {
            return buildResult(sourceActivity,
                    false,
                    uri,
                    "No registered entity to handle deep link: " + uri.toString());
        }
    }

    private static DeepLinkResult buildResult(Context context, boolean successful, Uri uri,
                                              String errorMessage) {
        // The broadcast is sent before the result is returned, through LocalBroadcastManager, so
        // only receivers inside this app's process get it.
        boolean hasError = !successful;
        sendResultBroadcast(context, hasError, uri, errorMessage);
        return new DeepLinkResult(successful, uri != null ? uri.toString() : null, errorMessage);
    }

    private static void sendResultBroadcast(Context context, boolean hasError, Uri uri,
                                            String errorMessage) {
        Intent i = new Intent();
        i.setAction("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
        // A null uri is sent as an empty string, and the error message extra is added only when
        // the dispatch failed.
        i.putExtra("com.airbnb.deeplinkdispatch.EXTRA_URI", uri != null ? uri.toString() : "");
        i.putExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", !hasError);
        if (hasError) {
            i.putExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE", errorMessage);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
