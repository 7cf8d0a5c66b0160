/*
 * Plain holder of four strings, each starting empty, with no behavior.
 */
package com.star.fortune;

public class PersonInfo {
	String surName = "";
	String name = "";
	String phone = "";
	String company = "";
}
