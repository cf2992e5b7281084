package com.dravanix.service.exceptions;

public class FilterException
    extends RuntimeException
{

  /**
   * CTOR
   * 
   * @param name
   *          name of the filter
   * @param message
   *          the message
   */
  public FilterException( String name,
                          String message )
  {
    super( "Filter error " + name + ": " + message );
  }

}
