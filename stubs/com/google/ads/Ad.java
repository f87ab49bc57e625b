// Stand-in for the ad service's SDK (no registry serves it): what AdListener hands an ad as.
package com.google.ads;

public interface Ad {
}
