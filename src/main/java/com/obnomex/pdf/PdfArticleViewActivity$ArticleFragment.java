package com.obnomex.pdf;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnomex.p4p.article.ArticleHtmlMedia;
import com.obnomex.p4p.article.ArticleJsonMedia;
import com.obnomex.p4p.article.MediaItem;

@SuppressLint("SetJavaScriptEnabled")
public class PdfArticleViewActivity$ArticleFragment extends Fragment {
		protected WebView webView;
		protected int loadedFontIdx = -1;
		protected int fragmentIdx = 0;

		protected void refreshIfChanged() {
			PdfArticleViewActivity atv = (PdfArticleViewActivity) getActivity();

			if(atv != null && loadedFontIdx != atv.fontSizeIdx) {
				loadPage(fragmentIdx);
			}
		}//end refreshIfChanged

		protected void loadPage(int idx) {
			try {
				PdfArticleViewActivity atv = (PdfArticleViewActivity) getActivity();

				if (webView != null && atv != null) {
					MediaItem item = atv.mediaList.get(idx);
					loadedFontIdx = atv.fontSizeIdx;

					if(item instanceof ArticleHtmlMedia) {
						String title = atv.getArticleTitle(idx);
						webView.loadUrl(title);
					}
					else if(item instanceof ArticleJsonMedia) {
						atv.getPageCache().loadToWebView((ArticleJsonMedia) item, webView, loadedFontIdx);
					}
				}
			}
			catch(Throwable tx) { tx.printStackTrace(); }
		}//end loadPage

		@Override
		public void onCreate(Bundle savedState) {
			super.onCreate(savedState);
			if(savedState != null) fragmentIdx = savedState.getInt("fragmentIdxARG");
		}//end onCreate

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
			if(savedState != null) this.fragmentIdx = savedState.getInt("fragmentIdxARG");
			else this.fragmentIdx = getArguments().getInt("fragmentIdxARG");

			webView = new WebView(getActivity());
			webView.getSettings().setJavaScriptEnabled(true);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				webView.getSettings().setAllowFileAccessFromFileURLs(true);
			}
			refreshIfChanged();

			return webView;
		}//end onCreateView

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}//end onDestroyView

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("fragmentIdxARG", this.fragmentIdx);
		}//end onSaveInstanceState
	}//end ArticleFragment
