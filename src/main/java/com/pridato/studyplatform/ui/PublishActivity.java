/*
 * Lets the user write a note or a question for a course chapter, attach up to nine images, and
 * submit it. Picked images go from the Boxing picker (request code 999) through compressImage,
 * which compresses each one on an io thread. UploadOne then sends them one request at a time, and
 * each returned file entry is added to the adapter. On submit, the ids of the adapter's entries
 * are joined into fileCodes and sent with the text to the note or question endpoint. That
 * request's observer shows a confirmation and closes the screen. The adapter is therefore the
 * single list of attached files, used both for display and for submission.
 */
package com.pridato.studyplatform.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ImageCompressor;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.dialog.widget.MaterialDialog;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.lzy.okgo.model.HttpParams;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.FileUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.framework.utils.Convert;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.entity.UploadEntity;
import com.pridato.studyplatform.http.JsonObserver;
import com.pridato.studyplatform.http.ServerApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 *   发布笔记和问题
 */
public class PublishActivity extends BaseTopBarActivity {

	private BaseQuickAdapter<UploadEntity.DataBean,BaseViewHolder> adapter;
	private String courseId;
	private String chapterId;
	private FlexboxLayout llLabel;
	private ImageView     ivTags;
	private EditText      edContent;
	private RecyclerView  rvImage;
	private ImageView     ivImage;
	private Button        submit;
	private SwitchCompat  isPublic;
	/**
	 * Set from the type extra in initView. It decides which submit request runs and whether the
	 * image button and the public switch are shown.
	 */
	private int           mType=1;//1=笔记，2=问题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_publish);
		llLabel = findViewById(R.id.ll_label);
		ivTags = findViewById(R.id.iv_tags);
		edContent = findViewById(R.id.ed_content);
		rvImage = findViewById(R.id.rv_image);
		ivImage = findViewById(R.id.iv_image);
		submit = findViewById(R.id.submit);
		isPublic = findViewById(R.id.isPublic);

		initView();
		initRv();
	}

	private void initView() {
		courseId=getIntent().getStringExtra("courseId");
		chapterId=getIntent().getStringExtra("chapterId");
		String type = getIntent().getStringExtra("type");
		// Only the exact value "note" selects note mode. Any other value, including a missing
		// extra, becomes a question with no image picking and no public switch.
		if ("note".equals(type)){
			mType=1;
			ivImage.setVisibility(View.VISIBLE);
			setTopBarTitle("发表笔记");
			isPublic.setVisibility(View.VISIBLE);

		}else {
			mType=2;
			ivImage.setVisibility(View.GONE);
			setTopBarTitle("发布问题");
			isPublic.setVisibility(View.GONE);
		}

		ivImage.setOnClickListener(view -> {
			// The adapter holds images that are already uploaded, so the nine-image cap counts
			// those before the picker opens.
			if (adapter.getData().size()>=9){
				ToastUtils.showLong("最多只能选9张图片");
				return;
			}
			new RxPermissions(mContext).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
				if (granted) {
					// Asks only for the remaining slots; for example, with 4 images attached the
					// picker allows at most 5.
					tackPhoto(9-adapter.getData().size());
				}else{
					ToastUtils.showLong("获取权限失败,请重试");
					// Oups permission denied
				}
			});


		});

		submit.setOnClickListener(view -> {
			if (mType == 1){
				learningNotesAdd();
			}else {
				learningCommentAdd();
			}
		});
	}


	/**
	 * Uploads one compressed image. When the reply lists at least one file, its first entry is
	 * added to the adapter with the local compressed path set for display; an empty list only
	 * shows a failure toast.
	 */
	private void UploadOne(BaseMedia media) {
		ServerApi.UploadOne(media)
				.doOnSubscribe(disposable -> showXProgerssDialog("上传中"))
				.subscribe(new JsonObserver<JsonBaseBean>(mContext) {
					@Override
					public void onNext(@NonNull JsonBaseBean jsonBaseBean) {
						dismissXProgerssDialog();
						LogUtils.e(jsonBaseBean.getJsonStr());
						UploadEntity fromJson = Convert.fromJson(jsonBaseBean.getJsonStr(), UploadEntity.class);
						if (fromJson.getData().size()==0){
							ToastUtils.showLong("上传失败");
							return;
						}
						// The cast holds because compressImage passes on only ImageMedia items.
						// The server entry keeps its id, which the submit methods send later.
						String path = ((ImageMedia) media).getCompressPath();
						fromJson.getData().get(0).setPath(path);
						adapter.addData(fromJson.getData().get(0));

					}


				});
	}

	/**
	 * 笔记添加
	 */

	private void learningNotesAdd() {
		// The switch maps to isShow: 1 when checked, 0 otherwise.
		int ispublic = isPublic.isChecked()?1:0;
		HttpParams params = new HttpParams();
		params.put("courseId",courseId);
		params.put("chapterId",chapterId);
		params.put("content",edContent.getText().toString());
		params.put("isShow",ispublic);
		// fileCodes is sent only when images are attached. The ids are joined with commas and the
		// trailing comma is cut off, so ids 7 and 8 give "7,8".
		if (adapter.getData().size()>0){
			String codes="";
			for (int i=0;i<adapter.getData().size();i++){
				codes+=adapter.getData().get(i).getId()+",";
			}
			params.put("fileCodes",codes.substring(0,codes.length()-1));
		}
        LogUtils.e(params.toString());
		// The progress dialog opens when the request is subscribed. NoteAddObserver then shows the
		// success dialog and finishes this activity.
		ServerApi.learningNotesAdd(params)
				.doOnSubscribe(disposable -> showXProgerssDialog("操作中"))
				.subscribe(new NoteAddObserver(this, mContext));

	}

	/**
	 * 问题添加
	 */

	private void learningCommentAdd() {
		HttpParams params = new HttpParams();
		params.put("courseId",courseId);
		params.put("chapterId",chapterId);
		params.put("content",edContent.getText().toString());
		// Same id join as for notes; questions carry no isShow value.
		if (adapter.getData().size()>0){
			String codes="";
			for (int i=0;i<adapter.getData().size();i++){
				codes+=adapter.getData().get(i).getId()+",";
			}
			params.put("fileCodes",codes.substring(0,codes.length()-1));
		}
		ServerApi.learningCommentAdd(params)
				.doOnSubscribe(disposable -> showXProgerssDialog("操作中"))
				.subscribe(new QuestionAddObserver(this, mContext));

	}
	private void tackPhoto(int num) {
		// Multi-image mode with a camera entry and GIFs, capped at the given count. The selection
		// returns to onActivityResult under request code 999.
		BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG);
		config.needCamera(R.mipmap.paizhao).needGif().withMaxCount(num);
		Boxing.of(config).withIntent(mContext,BoxingActivity.class).start(this, 999);
	}

	private void initRv() {
		rvImage.setItemAnimator(new DefaultItemAnimator());
        // Rows wrap and start at the leading edge, so thumbnails fill one line and then continue
        // on the next.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
	    flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
	    flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
		rvImage.setLayoutManager(flexboxLayoutManager);
        adapter=new BaseQuickAdapter<UploadEntity.DataBean, BaseViewHolder>(R.layout.item_image) {
			@Override
			protected void convert(BaseViewHolder helper, UploadEntity.DataBean item) {
                ImageView imageView=helper.getView(R.id.iv_photo);
                // Loads each thumbnail from the local compressed path set in UploadOne, keeping
                // the current drawable as the placeholder.
                Glide.with(imageView.getContext())
                        .load(item.getPath()).dontAnimate()
                        .placeholder(imageView.getDrawable())
                        .crossFade(500)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);

                LogUtils.e("size=="+FileUtils.getFileSize(item.getPath()));
			}
		};
		adapter.setOnItemClickListener((adapter, view, position) -> {
			MaterialDialog dialog = new MaterialDialog(mContext);
			dialog.content("确定要删除这张照片吗?")
					.isTitleShow(false)
					.btnNum(2)
					.btnText("否","是")
					.btnTextColor(ContextCompat.getColor(mContext, R.color.gray5),ContextCompat.getColor(mContext, R.color.colorAccent))
			;   
			// The first button only closes the dialog. The second removes the tapped entry, which
			// also drops its id from the next submission.
			dialog.setOnBtnClickL(dialog::dismiss, () -> {
				adapter.remove(position);
				dialog.dismiss();

						});
						dialog.show();
		});
		rvImage.setAdapter(adapter);

	}

    /**
     * 压缩图片
     *
     * @param result 待压缩的图片
     */
    private void compressImage(ArrayList<BaseMedia> result) {

		// Work starts on an io thread so compression stays off the UI thread. Each image is then
		// handed to the main thread and uploaded as its own request.
		Observable.just(result)
				.subscribeOn(Schedulers.io())
				.flatMap(baseMedias -> Observable.fromIterable(baseMedias))
				.filter(media -> {
					// Non-image media are dropped here, which is what lets UploadOne cast to
					// ImageMedia.
					if (!(media instanceof ImageMedia)) {
						return false;
					}

					return true;
				})
				.doOnNext(media -> {
					ImageMedia imageMedia = (ImageMedia) media;
					// compress is given a limit of 500. EXIF data is stripped only when compress
					// reports success, and the image is uploaded either way.
					if (imageMedia.compress(new ImageCompressor(mContext),500)) {
						imageMedia.removeExif();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(media -> UploadOne(media));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e("onActivityResult");

		// A null result list skips compression; otherwise every returned item goes through
		// compressImage.
		if (requestCode == 999) {
			ArrayList<BaseMedia> medias = Boxing.getResult(data);
			if (medias != null) {
				compressImage(medias);
			}
		}
	}


}
