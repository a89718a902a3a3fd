package com.prilavia.academy.bean;

/**
 * The answer to a head picture upload. The screens only check that it parsed; the new picture is
 * the one they uploaded, under review.
 */
public class HeadPicInfo {
}
