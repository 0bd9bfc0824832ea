/*
 * Declares an interface with no members, adding no methods.
 */
package com.student.ischool.framework.view;

public interface ViewPagerDecor {
}
