/*
 * Holds an id and a type as private fields.
 */
package org.telnotro.module.eagleeye.log.source;

public class EagleEyeBean
{
  private String id;
  private String type;
}
