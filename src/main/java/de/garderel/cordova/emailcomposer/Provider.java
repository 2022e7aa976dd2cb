package de.garderel.cordova.emailcomposer;

import r.h.f.c;

public class Provider
  extends c
{}
