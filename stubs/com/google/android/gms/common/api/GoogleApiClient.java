// Stand-in for the play services' GoogleApiClient: the signed-in connection that
// BaseGameActivity hands to the leaderboards. It carries nothing here.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
