// Stand-in for GriefDefender's com.griefdefender.api.Tristate: a permission answer.
package com.griefdefender.api;

public enum Tristate {
    TRUE, FALSE, UNDEFINED
}
