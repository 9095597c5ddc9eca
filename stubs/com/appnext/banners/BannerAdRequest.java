// Stand-in for the Appnext banner request.
package com.appnext.banners;

public class BannerAdRequest {
}
