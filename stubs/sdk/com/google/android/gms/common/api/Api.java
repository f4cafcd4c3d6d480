// Stand-in for Play services' Api: a marker for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
