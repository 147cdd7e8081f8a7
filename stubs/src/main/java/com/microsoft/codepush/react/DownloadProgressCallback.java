// Stand-in for CodePush for React Native (com.microsoft.codepush.react, not served by any registry): keeps the JS
// bundles of the app's React Native modules on disk, one folder per module, each downloaded package in a folder of
// its own, with the current and pending package recorded in the module folder's codepush.json.
package com.microsoft.codepush.react;

/** Told how far a package download has got. */
public interface DownloadProgressCallback {
    void call(long receivedBytes, long totalBytes);
}
