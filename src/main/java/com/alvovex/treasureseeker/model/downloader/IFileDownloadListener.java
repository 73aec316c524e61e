package com.alvovex.treasureseeker.model.downloader;

/**
 * In FileHttpDownloader, onDownloadFilePause also fires for every 320 KB chunk, not only on pause,
 * and receives null when data goes to a file.
 */
public interface IFileDownloadListener {

	/**
	 * 下载过程中，数据返回
	 * @param saveData 需要保存的数据
	 */
	public void onSaveFileCacheData(String url,byte[] saveData);

	/**
	 * 下载完成
	 * @param fullData
	 */
	public void onDownloadFileFinish(String url,byte[] fullData);

	/**
	 * 状态变化
	 * @param newState 新状态
	 */
	public void onDownloadStateChange(String url,int newState);


	/**
	 * 暂停跟保存数据相关
	 * @param url
	 * @param saveData
	 */
	void onDownloadFilePause(String url, byte[] saveData);

	/**
	 * 取消下载
	 * @param url
	 */
	void onDownloadFileCancel(String url);

	/**
	 * 进度更新
	 * @param url
	 * @param dataTotalSize 数据总大小
	 * @param existedSize 当前已经完成下载的大小
	 */
	void onProgressUpdate(String url,int dataTotalSize,int existedSize);

	/**
	 * 下载速度
	 * @param url
	 * @param downloadSize 下载数据大小
	 * @param timeStart 系统当前时间
	 * @param timeEnd 系统当前时间,主要用于跟timeStart使用
	 */
	void onDownloadFileSpeed(String url,int downloadSize,long timeStart,long timeEnd);

	/**
	 * 下载时间
	 * @param url
	 * @param downloadTime
	 */
	void onDownloadFileUseTime(String url,long downloadTime);

	/**
	 * 下载时间的起始时间
	 * @param url
	 * @param startTime
	 */
	void onDownloadFileTimeStart(String url,long startTime);

	/**
	 * 下载完成的时间
	 * @param url
	 * @param endTime 传系统当前时间
	 */
	void onDownloadFileTimeFinish(String url,long endTime);

	/**
	 * saveData is always null from FileHttpDownloader; read failures pass code 0 and an empty
	 * message.
	 */
	void onDownloadFileException(String url,byte[] saveData, int errorCode,String errorMsg);
}
