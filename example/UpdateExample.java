/*
 * Maps the four command-line arguments, in order, onto an update request for an executable app. It
 * then runs one update and prints whether it succeeded, along with any error message.
 */
import vip.tuoyang.softupdate.core.UpdateSoft;
import vip.tuoyang.softupdate.dto.AppTypeEnum;
import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

/**
 * Usage: UpdateExample appName version downloadUrl pidFile, run from the app's folder.
 */
public class UpdateExample {
    public static void main(String[] args) {
        UpdateDTO updateDTO = new UpdateDTO();
        updateDTO.setAppName(args[0]);
        updateDTO.setVersion(args[1]);
        updateDTO.setDownloadUrl(args[2]);
        updateDTO.setPidFilePath(args[3]);
        updateDTO.setAppType(AppTypeEnum.EXECUTABLE);
        UpdateResultDTO result = new UpdateSoft().update(updateDTO);
        System.out.println("isSuccess=" + result.getIsSuccess() + " errorMsg=" + result.getErrorMsg());
    }
}
