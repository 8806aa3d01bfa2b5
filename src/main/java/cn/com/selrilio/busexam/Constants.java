package cn.com.selrilio.busexam;

public final class Constants {
}
