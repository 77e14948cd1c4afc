// Stand-in for ARCore's Trackable: something the device tracks that hits can land on.
package com.google.ar.core;

public interface Trackable {
}
