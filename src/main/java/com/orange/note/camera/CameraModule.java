/*
 * Module entry marked with @Module; its app create, start and stop hooks all do nothing.
 */
package com.orange.note.camera;

import com.orange.note.modulelifecycle.BaseModule;
import com.orange.note.modulelifecycle.annotation.Module;

@Module
public class CameraModule implements BaseModule {
  @Override
  public void onAppCreate() {

  }

  @Override
  public void onAppStart() {

  }

  @Override
  public void onAppStop() {

  }
}
