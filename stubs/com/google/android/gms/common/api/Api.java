// Stand-in for Google Play services' Api (play-services-base), which is not served.
// A token for an API that a GoogleApiClient is built with (e.g. AppInvite.API).
package com.google.android.gms.common.api;

public final class Api {
}
