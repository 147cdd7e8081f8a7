/*
 * Save-to-local action. It builds a DownloadFile for a net-disk file or a recent-file DTO, aimed
 * at SDCardUtils.downloadFileDir and keyed "key_netdisk". It then hands that DownloadFile and the
 * source object to NetDiskFileUtils.downloadFile.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.utils.SDCardUtils;

public class DownLoadFileAccess extends BaseAccess implements IAccess {

	public DownLoadFileAccess(Context context, Object target) {
		super(context, target, context.getString(R.string.folder_actionsheet_save_to_local));
	}

	@Override
	public void execute(Object object) {
		if (object instanceof NetDiskFileModel) {
			NetDiskFileModel downloadFile = (NetDiskFileModel) object;

			String editUrl = "";
			// Editable files download from a URL built from the account's SSL HTTP URL and the
			// file id. Example: base "B" and id "42" give "Byiqixie/download/document/42", so the
			// base must already end with a separator. Other files use their own url.
			if (downloadFile.editable) {
				//是在线编辑文件
				editUrl = String.format("%1$syiqixie/download/document/%2$s", Account.getInstance().getSslHttpUrl(),
						downloadFile.id);
			} else {
				editUrl = downloadFile.url;
			}
			DownloadFile file = new DownloadFile(editUrl,
					downloadFile.name, SDCardUtils.downloadFileDir, StringUtils.toLong(downloadFile.length));
			file.setId(downloadFile.id);
			file.setKey("key_netdisk");
			NetDiskFileUtils.downloadFile(context, file, downloadFile);
		} else if (object instanceof NDRecentFileMetaDataDTO) {
			NDRecentFileMetaDataDTO fileMetaDataDTO = (NDRecentFileMetaDataDTO) object;
			DownloadFile file = new DownloadFile(fileMetaDataDTO.url, fileMetaDataDTO.name, SDCardUtils.downloadFileDir, StringUtils.toLong(fileMetaDataDTO.length));
			file.setId(fileMetaDataDTO.id);
			file.setKey("key_netdisk");
			NetDiskFileUtils.downloadFile(context, file, fileMetaDataDTO);
		}
	}
}
