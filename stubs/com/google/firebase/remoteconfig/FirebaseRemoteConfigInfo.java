// Stand-in for Firebase Remote Config, which no registry here serves: see FirebaseRemoteConfig.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
