// Stand-in for the ad service's SDK (no registry serves it): a request for one ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
