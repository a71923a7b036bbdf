package com.callevex.tv;

public class ConfigStrings {

  public static String encodedValue = "0nIvkGch9yM21Sb0N3Lt92YuQmYqF2auFGcv8iOzBHd0hmI6ISZnFWbpJCLi8SawF2LzYXLtR3cv02bj5CZipWYr5WYw9yL6MHc0RHaiojIulWYtJye";
}
