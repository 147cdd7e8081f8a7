/*
 * Holds a group notice's text, target id, update time and creator. The avatar and fullname getters
 * and setters go through the nested createUser, so setCreateUser changes what they return.
 */
package com.pelvara.app.oa.chat.model;

public class GroupNotice {
    private long targetId;
    private long updateTime;
    private String content ="";
    private User createUser = new User();

    class User{
        long id ;
        String avatar ;
        String fullname ;
        int status;
        int type;
    }

    /**
     * Defaults give -1 ids, time 0 and empty strings, so the getters return non-null values before
     * any setter runs.
     */
    public GroupNotice(){
        createUser.id = -1;
        createUser.fullname = "" ;
        createUser.avatar = "" ;
        createUser.status = 0;
        createUser.type = 0 ;

        targetId = -1 ;
        updateTime = 0 ;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setCreateUser(User  createUser){ this.createUser = createUser ;}

    public long getTargetId(){ return targetId ; }

    public void  setTargetId(long targetId){ this.targetId = targetId ;}

    public long  getUpdateTime(){ return updateTime ;}

    public void  setUpdateTime(long time){ this.updateTime = time ;}

    public String getAvatar(){return createUser.avatar ;}

    public void setAvatar(String avatar){ createUser.avatar = avatar ;}

    public String getFullname(){return  createUser.fullname ;}

    public void setFullname(String fullname){ createUser.fullname = fullname ;}
}
