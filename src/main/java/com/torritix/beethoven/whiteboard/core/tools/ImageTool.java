/*
 * Lazily created singleton for image-panel buttons. Image marks its button selected, and Camera
 * and Photo open a single-image picker. Every button, whichever branch it took, then reaches the
 * base class.
 */
package com.torritix.beethoven.whiteboard.core.tools;

import com.torritix.beethoven.R;
import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

public class ImageTool extends BaseTool {

    private static class InstanceHolder{
        public static final ImageTool instance = new ImageTool();
    }

    public static ImageTool getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void doAction(ToolBtns btn) {
        if(btn == ToolBtns.Image){
            manager.updateSelectedBtn(btn);
        } else if(btn == ToolBtns.Addition){

        } else if(btn == ToolBtns.Camera || btn == ToolBtns.Photo){
            showImgSelector(btn.getId());
        }
        super.doAction(btn);
    }

    /**
     * Opens the picker from the manager's context, using the camera source when the id matches
     * Camera and the local gallery for any other id. Multi-select is off and the option's output
     * path is passed as built, so at most one image comes back.
     */
    private void showImgSelector(int btnId){
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = R.string.input_panel_photo;
        option.multiSelect = false;
        PickImageActivity.start(manager.getContext(), 4, btnId == ToolBtns.Camera.getId() ? PickImageActivity.FROM_CAMERA : PickImageActivity.FROM_LOCAL, option.outputPath, option.multiSelect, 1, false, false, 0, 0);
    }
}
