// Stand-in for the Facebook SDK's GraphResponse: never made here (see GraphRequest).
package com.facebook;

public class GraphResponse {
}
