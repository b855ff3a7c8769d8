/*
 * Detects SIFT keypoints, turns them into descriptor matrices and scores how well two descriptor
 * sets match. It uses one SIFT detector, made when the singleton is first requested.
 * showCharacteristic yields the descriptors that matchResult compares, and
 * showCharacteristicSaveImg draws the keypoints and hands the picture to MatUtil for saving.
 */
package com.c3733.sdk.gamescript.utils;

import java.util.LinkedList;

import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Scalar;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Features2d;
import org.opencv.features2d.SIFT;

/**
 * OpenCv图片特征点检测
 */
public class OpenCvCharacteristic {
    private static OpenCvCharacteristic instance;
    private SIFT sift;
    private String TAG = "OpenCvCharacteristic";

    private OpenCvCharacteristic() {
        sift = SIFT.create();
    }

    public static OpenCvCharacteristic instance() {
        if (instance == null) {
            instance = new OpenCvCharacteristic();
        }

        return instance;
    }

    /**
     * 计算图片特征点向量
     */
    public MatOfKeyPoint showCharacteristic(Mat image) {
        // 使用SIFT寻找特征点
        MatOfKeyPoint srcKeyPoint = new MatOfKeyPoint();
        sift.detect(image, srcKeyPoint);

        //计算特征点向量
        MatOfKeyPoint descriptors = new MatOfKeyPoint();
        sift.compute(image, srcKeyPoint, descriptors);
        // Only the descriptors leave this method, so the keypoint matrix's native memory is freed
        // here; the caller owns the returned descriptors.
        srcKeyPoint.release();

        return descriptors;
    }

    /**
     * 显示图片特征点, 并保存图片
     */
    public void showCharacteristicSaveImg(Mat image) {

        showCharacteristicSaveImg(image, null);
    }

    /**
     * 显示图片特征点, 并保存图片
     */
    public void showCharacteristicSaveImg(Mat image, String strSaveName) {
        // 使用SIFT寻找特征点
        MatOfKeyPoint srcKeyPoint = new MatOfKeyPoint();
        sift.detect(image, srcKeyPoint);

        //计算特征点向量
        MatOfKeyPoint descriptors = new MatOfKeyPoint();
        sift.compute(image, srcKeyPoint, descriptors);

        // 在img中绘出特征点
        Mat img = new Mat(image.rows(), image.cols(), CvType.CV_8S);
        // Flag 0 draws each keypoint as a small circle without size or orientation; the result is
        // saved under strSaveName, or under a timestamp when that is null.
        Features2d.drawKeypoints(image, srcKeyPoint, img, new Scalar(255, 0, 0), 0);
        // 保存绘制后的图片
        MatUtil.instance().saveImg(img, strSaveName);
    }

    /**
     * 图片特征点匹配
     */
    public double matchResult(MatOfKeyPoint queryDescriptors, MatOfKeyPoint trainDescriptors, String strImgName) {
        LinkedList<MatOfDMatch> matches = new LinkedList<MatOfDMatch>();

        DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
        //找到模型匹配
        // FLANN refuses more neighbours than the second image has descriptors.
        matcher.knnMatch(queryDescriptors, trainDescriptors, matches, Math.min(3, trainDescriptors.rows()));

        //找到最好匹配
        LinkedList<DMatch> bestMatches = new LinkedList<DMatch>();
        // 最近邻与次近邻的距离比阈值
        float nndrRatio = 0.8f;
        for (int i = 0; i < matches.size(); i++) {
            MatOfDMatch matofDMatch = matches.get(i);
            DMatch[] neighbours = matofDMatch.toArray();
            // toArray copies the neighbours into Java objects, so the native match matrix can be
            // released right away.
            matofDMatch.release();
            // A lone neighbour has no runner-up to compare with, so it is not counted.
            if (neighbours.length < 2) {
                continue;
            }
            DMatch m1 = neighbours[0];
            DMatch m2 = neighbours[1];
            // Ratio test: the best neighbour is kept only when it is clearly nearer than the
            // second, e.g. distances 40 and 60 pass since 40 <= 48, while 50 and 60 fail.
            if (m1.distance <= m2.distance * nndrRatio) {
                bestMatches.addLast(m1);
            }
        }
        // Accepted matches divided by all query descriptors, lone-neighbour ones included: 30
        // accepted of 120 gives 0.25. With no query descriptors this is 0.0/0, which is NaN.
        double matchRatio = (bestMatches.size() * 1.00) / matches.size();
        printLog("GameScript -> 特征点匹配率：" + String.format("%.2f", matchRatio)
                + " 特征点数量：" + matches.size() + " 名称：" + strImgName);
        return matchRatio;
    }

    private void printLog(String strLog) {
    }

}
