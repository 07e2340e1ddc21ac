/*
 * Screen that shows an image file in a crop view and lets the user rotate it, toggle skew
 * adjustment and confirm a crop. CropVM does the loading, rotating, matching and ratio work, and
 * sends each result back through one of three LiveData observers registered in onCreate. Each
 * observer hides the loading indicator and either shows the error in a toast or routes to the next
 * screen and finishes. The image is first loaded only after the crop view has been measured,
 * because loadBitmap needs its size. The mode extra decides back navigation, whether online
 * matching runs, and which crop part gets cached.
 */
package com.orange.note.camera.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.camera.R;
import com.orange.note.camera.constant.CameraMode;
import com.orange.note.camera.exception.ImageMatchException;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.camera.vm.CropVM;
import com.orange.note.camera.widget.MyCropImageView;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.cache.CacheManager;
import com.orange.note.common.manager.ServiceLocator;
import com.orange.note.common.remote.AdjustSettings;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.common.util.ToastUtils;

import rx.Observable;
import rx.Subscriber;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

@Route(path = "/camera/crop")
public class CropActivity extends BaseActivity implements View.OnClickListener{

  private MyCropImageView cropImageView;

  /**
   * Filled from the intent; compared against CameraMode codes to pick the navigation and caching
   * paths.
   */
  @Autowired(name = "mode", desc = "\u6765\u6e90 CameraMode")
  int mode;

  @Autowired(name = "filePath", desc = "\u56fe\u7247\u8def\u5f84")
  String filePath;

  /**
   * On SUCCESS it does nothing extra; every other status falls through to BaseLoaderCallback's
   * default handling.
   */
  private BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
    @Override
    public void onManagerConnected(int status) {
      switch (status){
        case BaseLoaderCallback.SUCCESS:
          break;
        default:
          super.onManagerConnected(status);
          break;
      }
    }
  };

  private CropVM cropVM;

  @Override
  protected int getLayoutId() {
    return R.layout.camera_activity_crop;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to this activity, so the view model and its LiveData outlive configuration changes.
    cropVM = ViewModelProviders.of(this).get(CropVM.class);
    cropVM.bitmapResult.observe(this, new Observer<Resource<Bitmap>>() {
      @Override
      public void onChanged(@Nullable Resource<Bitmap> resource) {
        handleCropResult(resource);
      }

      // A null resource is ignored apart from hiding the loading indicator; a successful bitmap
      // replaces the image in the crop view.
      public void handleCropResult(@Nullable Resource<Bitmap> resource) {
        hideLoading();
        if (resource != null) {
          final Throwable error = resource.getError();
          if (error != null) {
            ToastUtils.show(CropActivity.this, error.getMessage());
          } else {
            Bitmap bitmap = resource.getData();
            cropImageView.setImageBitmap(bitmap);
          }
        }
      }
    });
    cropVM.imageMatchResult.observe(this, new Observer<Resource<Pair<ImageMatchModel, String>>>() {
      @Override
      public void onChanged(@Nullable Resource<Pair<ImageMatchModel, String>> resource) {
        handleMatchResult(resource);
      }

      public void handleMatchResult(@Nullable Resource<Pair<ImageMatchModel, String>> resource) {
        hideLoading();
        if (resource != null) {
          final Throwable error = resource.getError();
          if (error != null) {
            ToastUtils.show(CropActivity.this, error.getMessage());
            // An ImageMatchException carries its own file path, so the flow still moves on to
            // /camera/handle_bitmap with that file instead of staying here.
            if (error instanceof ImageMatchException) {
              ARouter.getInstance().build("/camera/handle_bitmap")
                  .withInt("mode", mode)
                  .withString("filePath", ((ImageMatchException)error).filePath)
                  .navigation();
              finish();
            }
          } else {
            Pair<ImageMatchModel, String> data = resource.getData();
            // data.first is the match response and data.second is the local file path of the
            // cropped image.
            if (CollectionUtils.isCollectionEmpty(data.first.problemMatchItemList)) {
              // no matched question
              float scaleRatio = 1 / BitmapUtils.getImageAspectRatio(data.second);
              CacheManager.getInstance().saveMatchResult(scaleRatio, data.first.imgUrl);

              ARouter.getInstance().build("/camera/handle_bitmap")
                  .withInt("mode", mode)
                  .withString("filePath", data.second)
                  .navigation();
              finish();
            } else {
              // A non-empty match list sends the whole model, as a Parcelable, to the match screen
              // along with the mode and file path.
              ARouter.getInstance().build("/camera/match_problem")
                  .withParcelable("imageMatchModel", data.first)
                  .withInt("mode", mode)
                  .withString("filePath", data.second)
                  .navigation();
              finish();
            }
          }
        }
      }
    });
    cropVM.bitmapRatioResult.observe(this, new Observer<Resource<Pair<Float, String>>>() {
      @Override
      public void onChanged(@Nullable Resource<Pair<Float, String>> resource) {
        handleSaveResult(resource);
      }

      public void handleSaveResult(@Nullable Resource<Pair<Float, String>> resource) {
        hideLoading();
        if (resource != null) {
          final Throwable error = resource.getError();
          if (error != null) {
            ToastUtils.show(CropActivity.this, error.getMessage());
          } else {
            // first is the computed ratio and second is the saved file path; both are cached
            // together below.
            Pair<Float, String> scaleRatioWithFilePath = resource.getData();

            ARouter.getInstance().build("/camera/handle_bitmap")
                .withInt("mode", mode)
                .withString("filePath", scaleRatioWithFilePath.second)
                .navigation();

            // Only the two add-problem modes cache the crop, each in its own slot; any other mode
            // just navigates.
            if (mode == CameraMode.ADD_PROBLEM_PART_1.code) {
              CacheManager.getInstance().saveCropPartOne(scaleRatioWithFilePath);
            } else if (mode == CameraMode.ADD_PROBLEM_PART_2.code) {
              CacheManager.getInstance().saveCropPartTwo(scaleRatioWithFilePath);
            }

            finish();
          }
        }
      }
    });
  }

  @Override
  protected void initViews(@Nullable Bundle savedInstanceState) {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    cropImageView = findViewById(R.id.cropper);
    findViewById(R.id.iv_close_cropper).setOnClickListener(this);
    findViewById(R.id.iv_confirm).setOnClickListener(this);
    findViewById(R.id.iv_rotate).setOnClickListener(this);

    ImageView adjustView = findViewById(R.id.iv_adjust);
    // Button visibility and its starting selected state come from separate config flags. The
    // selected state then tracks the skew setting each time the button is toggled.
    adjustView.setVisibility(AppConfig.getBoolean(AppConfig.SHOW_ADJUST_BUTTON) ? View.VISIBLE : View.GONE);
    adjustView.setOnClickListener(this);
    final boolean adjustSkewEnabled = AppConfig.getBoolean(AppConfig.ADJUST_SKEW_ENABLED);
    adjustView.setSelected(adjustSkewEnabled);

    findViewById(R.id.tv_cropper_back).setOnClickListener(this);

    // load the image once the view has been measured
    cropImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override
      public boolean onPreDraw() {
        // Returns false and removes itself, so the listener runs once and the first draw is
        // skipped until the bitmap arrives.
        showLoading();
        cropImageView.getViewTreeObserver().removeOnPreDrawListener(this);
        cropVM.loadBitmap(filePath, cropImageView.getWidth(), cropImageView.getHeight(), adjustSkewEnabled);
        return false;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Tries the bundled OpenCV libraries first; only if that fails does it fall back to async
    // loading, which reports back through loaderCallback.
    if (!OpenCVLoader.initDebug()) {
      OpenCVLoader.initAsync("3.3.0", this, loaderCallback);
    } else {
      loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
    }
  }

  @Override
  public void onBackPressed() {
    // super finishes the screen; in part-one mode the camera screen is then opened again so the
    // user can retake the photo.
    super.onBackPressed();
    if (mode == CameraMode.ADD_PROBLEM_PART_1.code) {
      ARouter.getInstance().build("/camera/camera")
          .navigation();
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Close and back do the same thing as the system back button.
    if (id == R.id.iv_close_cropper || id == R.id.tv_cropper_back) {
      if (mode == CameraMode.ADD_PROBLEM_PART_1.code) {
        ARouter.getInstance().build("/camera/camera")
            .navigation();
      }
      finish();
    } else if (id == R.id.iv_rotate) {
      Bitmap bitmap = cropImageView.getImageBitmap();
      // Rotates the currently shown bitmap by 270 degrees; the rotated result comes back through
      // the bitmapResult observer.
      cropVM.rotateBitmap(bitmap, 270);
    } else if (id == R.id.iv_adjust) {
      // The view's selected state holds the current setting, so the new value is its negation. It
      // is saved, shown on the button, and used to reload the image at the view's current size.
      boolean adjustSkewEnabled = view.isSelected();
      ServiceLocator.getInstance().getService(AdjustSettings.class).setAdjustSkewSettings(!adjustSkewEnabled);
      view.setSelected(!adjustSkewEnabled);
      showLoading();
      cropVM.loadBitmap(filePath, cropImageView.getWidth(), cropImageView.getHeight(), !adjustSkewEnabled);
    } else if (id == R.id.iv_confirm) {
      showLoading();
      // Cropping runs inside the Observable so any exception goes to onError; the threading is
      // whatever SchedulerTransformers.mainThread applies. The subscription is handed to
      // addSubscription.
      addSubscription(Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
              subscriber.onNext(cropImageView.getCroppedImage());
              subscriber.onCompleted();
            }
          })
              .compose(SchedulerTransformers.mainThread())
              .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                  onBitmapReady((Bitmap) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  hideLoading();
                  ToastUtils.show(CropActivity.this, e.getMessage());
                }

                public void onBitmapReady(Bitmap bitmap){
                  // A null crop means the selection could not be cropped; the user gets a toast
                  // and stays on this screen.
                  if (bitmap == null) {
                    hideLoading();
                    ToastUtils.show(CropActivity.this, "\u88c1\u526a\u533a\u57df\u9009\u62e9\u6709\u8bef");
                  } else {
                    processCroppedBitmap(bitmap);
                  }
                }
              })
      );
    }
  }

  /**
   * Online matching runs only in part-one mode with both match flags on; every other case just
   * computes the scale ratio and saves the file.
   */
  private void processCroppedBitmap(Bitmap bitmap) {
    boolean enableProblemMatch = AppConfig.getBoolean(AppConfig.ENABLE_PROBLEM_MATCH);
    boolean enableOnlineMatch = AppConfig.getBoolean(AppConfig.ENABLE_ONLINE_MATCH);
    if (mode == CameraMode.ADD_PROBLEM_PART_1.code && enableProblemMatch && enableOnlineMatch) {
      cropVM.matchBitmap(bitmap);
    } else {
      cropVM.calculateRatio(bitmap);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops this field's reference to the callback, which was constructed with this activity.
    loaderCallback = null;
  }
}
