package com.nortazo.model;

import java.util.List;

/**
 * The courses institutes are listed for, each with its cities.
 */
public class CourseCity {

    private int flag;
    private List<Course> courses;

    public int getFlag() {
        return flag;
    }

    public List<Course> getCourses() {
        return courses;
    }

    /**
     * A course with the cities that have institutes for it.
     */
    public static class Course {

        private String courseId;
        private String coursesName;
        private List<City> city;

        public String getCourseId() {
            return courseId;
        }

        public String getCoursesName() {
            return coursesName;
        }

        public List<City> getCity() {
            return city;
        }
    }

    /**
     * A city with its state and country.
     */
    public static class City {

        private String city;
        private String state;
        private String country;

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }
    }
}
