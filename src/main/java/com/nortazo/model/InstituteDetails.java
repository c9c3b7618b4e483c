package com.nortazo.model;

import java.io.Serializable;

/**
 * An institute found for a city and course.
 */
public class InstituteDetails implements Serializable {
}
