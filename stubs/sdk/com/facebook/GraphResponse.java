// Stand-in for the Facebook SDK's GraphResponse: an empty answer handed on by GraphRequest.
package com.facebook;

public class GraphResponse {
}
