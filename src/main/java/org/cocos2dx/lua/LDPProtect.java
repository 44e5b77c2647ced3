/*
 * Marker annotation with no members, readable by reflection at runtime.
 */
package org.cocos2dx.lua;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LDPProtect {

}
