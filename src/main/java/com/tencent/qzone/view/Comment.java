/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.qzone.view;

public class Comment {
  
}
