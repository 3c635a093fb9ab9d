/*
 * Runs a bundled ffmpeg binary, at a fixed app-data path, as a child process for each editing
 * operation: crop, trim, split, merge, audio extraction, GIF, slideshow and frame export. Each
 * method builds an argument list, starts it with stderr merged into stdout, and reads that output
 * to its end while logging it, so the call returns only once ffmpeg closes its output; no method
 * returns a result or exit status. Most methods take their cut window from MediaUtils.rangeStart
 * and rangeDuration. detectFrameRate feeds sampleFrameRate to encodeAndCountFrames, which feeds
 * frameCount to renameSequence, so those three must run in that order.
 */
package renveno.android.mobile.total.videoeditor.cutter.ffmpeg;

import android.os.Environment;
import android.util.Log;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegRunner {
    /**
     * Set by detectFrameRate and passed as the output -r in encodeAndCountFrames. It stays 0.0
     * until a Video stream line has been parsed.
     */
    public static float sampleFrameRate;
    /**
     * Set by encodeAndCountFrames to the frame count of its last run. renameSequence uses it as the
     * number of files to rename.
     */
    public static int frameCount;
    /**
     * Reassigned on every appendToVideoList call to VEditor/temp/video.txt under external storage,
     * and only written to, never read, in this class.
     */
    private static File videoListFile;

    // Writes the concat demuxer list file; returns its path, or "/" on failure.
    private static String writeConcatListFile(ArrayList<String> paths) {
        // The list always goes to the same sample.txt, and FileOutputStream without an append flag
        // truncates it, so each call replaces the previous merge list.
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/VEditor/temp/sample.txt");
        // Creates VEditor/temp if it is missing; the boolean result is ignored, so a failure only
        // shows up as an IOException when the stream opens.
        f.getParentFile().mkdirs();

        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));

            for (String path : paths) {
                // Each entry uses the concat demuxer syntax file '<path>', so a path must not
                // itself contain a single quote. An empty list gives an empty file that ffmpeg
                // cannot concatenate.
                bw.write("file '" + path +  "'\n");
                Log.d("", "Writing to list file: file '" +path +  "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes the writer before "/" reaches the caller. mergeVideos
            // then passes "/" to ffmpeg as the list, which fails to open as a concat list.
            return "/";
        } finally {
            // bw is null only when opening the stream threw, so close runs on both the normal and
            // the failing path.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("Wrote list file to " + f.getAbsolutePath(), "");
        return f.getAbsolutePath();
    }
    
    /**
     * Runs ffmpeg with an input and no output. ffmpeg prints the input's stream description and
     * then exits for lack of an output, and that description is what the loop parses.
     */
    public static void detectFrameRate(String input){
    	try {
    		// redirectErrorStream is needed here because ffmpeg writes its stream info to stderr;
    		// without it the reader would see nothing.
    		Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg","-i", input)
    		.redirectErrorStream(true)
    		.start();
    		
    		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
   		 String line;
   		 // If the input has several video streams, the last matching line wins. A Video line
   		 // without an fps token (an attached cover picture) counts as no match. If none matches,
   		 // sampleFrameRate keeps its earlier value.
   		 while ((line = reader.readLine()) != null) {
   			 // Matches lines like "Stream #0:0(und): Video: ...", with or without the stream id
   			 // ("#0:0[0x1](und)") and the language tag.
   			 Pattern pattern = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Video");
   	        	// find() searches anywhere in the line, so leading indentation and any text after
   	        	// "Video" do not stop a match.
   	        	Matcher matcher = pattern.matcher(line);
   	        	if(matcher.find() && line.contains("fps")){
   					System.out.println("MATCH");
   				 System.out.println("sentence ___"+line);
   				 // Example: "Stream #0:0(und): Video: h264, yuv420p, 1280x720, 29.97 fps, 29.97
   				 // tbr" becomes "Stream#0:0(und):Video:h264,yuv420p,1280x720,29.97fps,29.97tbr".
   				 // The regex has already run on the spaced form, so removing spaces here cannot
   				 // break the match.
   				 line = line.replaceAll("\\s+", ""); // all spaces removed
   				 // Splitting on "fps" leaves "...1280x720,29.97" in element 0, and the text after
   				 // its last comma, "29.97", is parsed. A non-numeric token throws
   				 // NumberFormatException, which the IOException handler does not catch.
   				 String [] stringSplit = line.split("fps");  // String split
   				 // the frame rate is the part after the last comma before "fps"
   				 sampleFrameRate = Float.parseFloat(stringSplit[0].substring(stringSplit[0].lastIndexOf(',') + 1));
   			 }else{
   				System.out.println("NO MATCH");
   			 }
   		 }
    		
		} catch (IOException e) {
			// Only a failure to start ffmpeg or to read its output lands here, and sampleFrameRate
			// then keeps its previous value.
			e.printStackTrace();
		}
    }


    /**
     * ffmpeg's crop filter reads out_w:out_h:x:y: the width and height of the kept area, then its
     * position.
     */
    public static void cropVideo(String input, float width, float height, float x, float y, String output){
        try {
            // No shell is involved, so each argument reaches ffmpeg as-is and needs no quoting.
            // Options before -i apply to that input: MediaUtils.rangeStart is the start offset
            // and MediaUtils.rangeDuration is the duration.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", input, "-vf",
                    "crop=" + width + ":" + height + ":" + x + ":" + y,
                    "-c:a", "copy","-preset", "ultrafast", "-strict", "experimental", output)
                    .redirectErrorStream(true)
                    .start();

            // The output is read until the stream closes. This drains the pipe so ffmpeg cannot
            // stall on a full buffer, and it makes cropVideo return only after ffmpeg finishes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            // Only a start or read failure reaches this handler; an ffmpeg error such as a bad
            // crop size just appears in the logged output.
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void splitVideo(String input,float segTime, String out){
        // segTime is in seconds and goes in as a float string, e.g. 10.0f becomes "10.0".
        try {
            // With -c copy the segment muxer can only cut at keyframes, so segments may run past
            // segTime. out needs a numbering pattern such as %03d to give each segment its own
            // file. -map 0 keeps every stream; -reset_timestamps 1 starts each part at 0.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-i", input,"-f", "segment" ,"-segment_time", ""+segTime, "-reset_timestamps", "1", "-c", "copy","-map", "0", out)
                    .redirectErrorStream(true)
                    .start();

            // Read to the end so that splitVideo returns only after the last segment has been
            // written.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void extractAudio(String input, String output){
        // Options after -i apply to the output, so the audio is decoded from the start of the
        // input and the first rangeStart seconds are dropped.
        try {
            // -y overwrites an existing output. Audio is copied, not re-encoded, so the output
            // container must accept the source audio codec. -ss/-t after -i cut the audio itself,
            // not from the video key frame before the start.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-i", input, "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-y", "-vn",
                    "-acodec", "copy", "-strict", "experimental", output)
                    .redirectErrorStream(true)
                    .start();

            // Blocks until ffmpeg closes its output; the log is the only trace of a copy that
            // failed, for example with an incompatible codec.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);
            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }



    public static void applyVideoFilter(String input, String videoFilter, String output){
        // The video is re-encoded with the encoder ffmpeg picks from the output extension, and the
        // audio follows ffmpeg's default handling for that container.
        try {
            // videoFilter is passed as one argument, so a filter chain with commas or spaces stays
            // intact.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", input, "-vf",
                    videoFilter ,"-strict", "experimental", output)
                    .redirectErrorStream(true)
                    .start();

            // Read to completion so the output file is finished by the time applyVideoFilter
            // returns.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);
            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }


    public static void createSlideshowWithMusic(String input, String imgSequence, String musicPath, float selStart, String outputPath, int sec){
        // Each entry of MediaUtils.tempPaths is appended to video.txt as a concat-style line.
        // video.txt is opened in append mode and never cleared in this class, so entries pile up
        // across calls. The ffmpeg command below does not read that file.
        for (int i = 0; i < MediaUtils.tempPaths.size(); ++i) {
            Log.i("jj", "createVideo: "+String.format("file '%s'", MediaUtils.tempPaths.get(i)));

            appendToVideoList(String.format("file '%s'", MediaUtils.tempPaths.get(i)));
        }



        try {
            // -framerate 1/sec shows each image for sec seconds, e.g. sec=3 gives 1/3 fps, and -r
            // 30 repeats frames to reach a 30 fps output. sec must be positive, since 0 produces
            // "1/0". -ss selStart sits before the music input and so seeks into the music, and
            // -shortest stops at whichever stream ends first.
            String [] args = {"/data/data/creative.tech.videoeditor/ffmpeg",  "-framerate",  "1/"+sec,
                    "-i", imgSequence,
                    "-ss", ""+selStart,
                    "-i", musicPath,
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30",
                    "-vf","scale=320:240",
                    "-strict" ,"-2",
                    "-shortest",outputPath};

            // Logs each argument separately, so the exact command can be rebuilt from the log.
            for (String s:args)
            {
                Log.i("jj", "CreateVideoWithMusic: "+s);
            }


            // ProcessBuilder takes the array as varargs, so each element stays one argument with
            // no shell splitting.
            Process process = new ProcessBuilder(args)
                    .redirectErrorStream(true) // Error Cmd Output
                    .start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.w("jj", line);
            }
            Log.w("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }
    
    public static void createVideoFromImages(String input, String imgSequence, String output, int sec){
        try {
            // Same image-sequence encoding as the slideshow but with no audio input. Example: five
            // images with sec=2 give about 10 seconds of 320x240 video at 30 fps. imgSequence must
            // be an image2 pattern such as img%03d.jpg.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-framerate", "1/"+sec, "-i", imgSequence, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30", "-vf",
                    "scale=320:240",output)
                    .redirectErrorStream(true)
                    .start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.w("jj", line);
            }
            Log.w("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }


    public static void trimAndScale(String input, String start, String duration, String size, String output){
        try {
            Log.i("original", "original");

            // start and duration are passed through as strings, so they must already be in a form
            // ffmpeg accepts, such as "5" or "00:00:05". -r 25 before -i forces the input to be
            // read as 25 fps. size is a WxH string like "640x480", and audio is copied unchanged.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-ss", "" + start,"-t", ""+ duration, "-r", "25", "-i", input, "-s", size, "-c:v","h264", "-preset", "ultrafast", "-c:a", "copy", "-strict", "-2", output)
                    .redirectErrorStream(true)
                    .start();

            // Read until ffmpeg exits so the caller sees a finished file.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.v("", "***Ending FFMPEG***");
        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void mergeVideos(ArrayList<String> paths, String output) {
        // If the list could not be written, path is "/" and the ffmpeg run below fails on it
        // rather than this method stopping early.
        String path = writeConcatListFile(paths);
        Log.i("jj", "mergeVideo: "+path);

        try {
            // -safe 0 lets the list hold absolute paths. -c copy joins streams without
            // re-encoding, so every input must share codecs, resolution and stream layout for the
            // result to play through.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-f", "concat", "-safe", "0", "-i", path, "-c", "copy", output)
                    .redirectErrorStream(true)
                    .start();

            // Blocks until the concatenation ends; the output is only logged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("", "---Starting FFMPEG---");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.v("", "---Ending FFMPEG---");

        } catch (IOException e) {
            Log.v("", "SAmple Catch memory");
            e.printStackTrace();
        }
    }

    public static void appendToVideoList(String data)
    {
        // The directory is created on demand so that the first append works on a fresh device.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/VEditor/temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is reassigned on every call, so it always points at the same video.txt.
        videoListFile = new File(dir,"video.txt");
        Log.d("FFMPEG", "File append "+data);
        // FileWriter in append mode creates a missing file anyway, so this step only makes
        // creation explicit; a failure here is logged and the write is still attempted.
        if (!videoListFile.exists()) {
            try
            {
                videoListFile.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        try
        {
            // The true flag appends rather than truncates, so each call adds exactly one line
            // after the existing ones.
            BufferedWriter buf = new BufferedWriter(new FileWriter(videoListFile, true));
            buf.append(data);
            buf.newLine();
            // Closing flushes the buffered line to disk; without it the data could stay in memory.
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void trimCopy(String input, String output){
        try {
            // Input seeking with stream copy starts at a keyframe, so the cut can begin before
            // MediaUtils.rangeStart.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", input,
                    "-c", "copy","-strict", "experimental", output)
                    .redirectErrorStream(true)
                    .start();

            // Stream copy is fast, but the output length can differ slightly from rangeDuration
            // because the cut snaps to keyframes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void extractFrames(String input, String frameRate, String output){
        try {
            // fps=frameRate samples the whole input at that rate, e.g. "1" keeps one frame per
            // second, and the range fields are not used. output must be a numbered image pattern
            // such as out%03d.jpg so that each frame gets its own file.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-i", input, "-vf",
                    "fps=" + frameRate, output)
                    .redirectErrorStream(true)
                    .start();

            // Read to the end so all frame files exist when the method returns.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void extractVideoNoAudio(String input, String output){
        try {
            // -vcodec copy keeps the video bitstream as-is and -an drops every audio stream. The
            // input-side -ss snaps to a keyframe as in trimCopy.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", input, "-vcodec",
                    "copy", "-an", output)
                    .redirectErrorStream(true)
                    .start();

            // Blocks until ffmpeg closes its output.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void makeGif(String input, String palette, String output){
        try {
            // palette should come from generatePalette with the same range. Both use fps=10 and
            // scale=320:-1, where -1 keeps the aspect ratio, so the palette matches the frames it
            // is applied to. [x] labels the scaled video, and [1:v] is the palette image, the
            // second input.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",   "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", input, "-i",
                    palette, "-filter_complex",
                    "fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse", output)
                    .redirectErrorStream(true)
                    .start();

            // Read to completion so the GIF is fully written on return.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void transcodeH264(String input, String output){
        try {
            // The video is re-encoded with libx264 at the fastest preset, trading file size for
            // speed. The range fields are not used, so the whole input is converted.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-i", input, "-c:v",
                    "libx264", "-preset", "ultrafast", output)
                    .redirectErrorStream(true)
                    .start();

            // Blocks until the transcode finishes; progress lines are only logged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void overlayVideo(String main, String overlay, String out){

        try {
            // -ss and -t bind to the main input only, so the overlay input plays from its own
            // start. With no x/y options the overlay is drawn at the top-left corner, and yuv420p
            // gives a pixel format that common players decode.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", main, "-i"
                    , overlay, "-filter_complex","'overlay'", "-pix_fmt"
                    ,"yuv420p", "-c:v", "libx264", "-preset", "ultrafast", out)
                    .redirectErrorStream(true)
                    .start();

            // Read to the end so the composited file is complete on return.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");

            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void generatePalette(String main, String palettePath){
        try {
            // -y overwrites an earlier palette at the same path without prompting, which a
            // repeated GIF export needs. palettegen reduces the trimmed, scaled clip to a single
            // palette image.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-y", "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration,"-i", main, "-vf",
                    "fps=10,scale=320:-1:flags=lanczos,palettegen", palettePath)
                    .redirectErrorStream(true)
                    .start();

            // makeGif must not start until this loop has ended, since the palette file is complete
            // only then.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("", "***" + line + "***");

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void exportFramesNoAudio(String main, String videoFilter, String output){

        // The input is cut to the shared range before the filter runs. videoFilter is one -vf
        // argument, and -an keeps audio out of the result.
        try {
            // -r 12 sets the output frame rate.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", "" + MediaUtils.rangeDuration, "-i", main, "-r", "12", "-vf",
                    videoFilter, "-an", output)
                    .redirectErrorStream(true)
                    .start();

            // Blocks until ffmpeg finishes writing the output.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);
            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames files 1..frameCount to outputPattern numbers in reverse order: with
     * frameCount=3, file 1 becomes 3, 2 stays 2, and 3 becomes 1. Both patterns are appended to
     * the external storage root, so they start with "/" and take one integer. With frameCount 0
     * or below nothing is renamed. The two patterns must differ, since all renames happen in one
     * pass.
     */
    public static void renameSequence(String mainPattern,final String outputPattern){
        // count starts at frameCount, so encodeAndCountFrames must have run first. A stale or zero
        // value renames the wrong number of files or none.
        int count = frameCount;
        boolean flag = count <= 0;
        int i = 1;
        while (!flag) {
            // i rises from 1 while count falls from frameCount, so i + count always equals
            // frameCount + 1; this sum is what produces the reversed numbering.
            File frameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + String.format(mainPattern, Integer.valueOf(i)));
            // renameTo returns false on failure, for example a missing source or a busy target.
            // The result is ignored, so a failed rename is skipped silently and the loop goes on.
            frameFile.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + String.format(outputPattern, Integer.valueOf(count))));
            count = count - 1;
            // The loop stops once count reaches 0, which is after exactly frameCount renames.
            if (count == 0)
                flag = true;
            i++;
        }
    }

    public static void exportFramesWithTrim(String main, String videoFilter, String output){

        try {
            // Same arguments as exportFramesNoAudio: trimmed to the shared range, the output set
            // to 12 fps, videoFilter applied and audio dropped.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", main, "-r", "12", "-vf",
                    videoFilter, "-an", output)
                    .redirectErrorStream(true)
                    .start();

            // Read to completion so the output exists when the method returns.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void encodeAndCountFrames(String main, String output){
        try {
            // -r sampleFrameRate after -i sets the output rate to the detected input rate. If
            // detectFrameRate never matched, this passes "0.0", so detection must run first.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", main, "-r", ""+ sampleFrameRate,
                    output)
                    .redirectErrorStream(true)
                    .start();

            // The loop reads every line, and frameCount takes the value from ffmpeg's final status
            // line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);
                // Only ffmpeg's final status line carries Lsize. Example: "frame=  120 fps= 30
                // q=-1.0 Lsize= ..." becomes "frame=120fps=30..." without spaces, and frameCount
                // becomes 120, a frame count rather than a rate.
                if (line.contains("Lsize")) {
                    String compact = line.replaceAll("\\s+", "");
                    // parseInt throws NumberFormatException if the text between "frame=" and
                    // "fps=" is not a whole number, and the IOException handler does not catch it.
                    frameCount = Integer.parseInt(PathUtils.substringBetween(compact, "frame=", "fps="));
                    System.out.println("ttfps==" + frameCount);
                }
            }

        } catch (IOException e) {
            // On a start or read failure frameCount keeps its value from the previous run.
            e.printStackTrace();
        }
    }

    public static void encodeH264Filter(String input, String command, String output){
        try {
            // command is one -vf argument. -r 25 after -i sets a 25 fps output, and libx264 at
            // ultrafast re-encodes the trimmed range.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg",  "-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration, "-i", input, "-r", "25", "-vf", command,
                    "-c:v", "libx264", "-preset", "ultrafast", output)
                    .redirectErrorStream(true)
                    .start();

            // Blocks until the encode ends.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void mergeAudioVideo(String video, String audio, String out){
        try {
            // Each -ss/-t pair applies to the input that follows it: the video is cut by
            // MediaUtils.rangeStart and rangeDuration, the audio by MediaUtils.audioStart and
            // audioDuration. Only the first video and first audio stream are mapped, and the trailing -t
            // caps the output at MediaUtils.rangeDuration seconds. -strict -2 permits the
            // experimental aac encoder on ffmpeg builds that require it.
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg","-ss", "" + MediaUtils.rangeStart,"-t", ""+ MediaUtils.rangeDuration,  "-i", video, "-ss", "" + MediaUtils.audioStart,"-t", ""+ MediaUtils.audioDuration, "-i", audio, "-c:v", "copy", "-c:a", "aac",
                    "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", ""+ MediaUtils.rangeDuration,out)
                    .redirectErrorStream(true)
                    .start();

            // Read to the end so that the muxed file is complete on return. Video is
            // stream-copied, so its cut snaps to a keyframe while the audio is re-encoded to aac.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void encodeMjpegToVideo(String frameRate, String inputPattern, String output) {
        try {
            // -r and -vcodec mjpeg before -i set the frame rate and decoder for the input;
            // frameRate is a rate string such as "12".
            Process process = new ProcessBuilder("/data/data/creative.tech.videoeditor/ffmpeg", "-r", ""+frameRate, "-vcodec", "mjpeg", "-i", inputPattern,"-c:a", "copy", "-preset", "ultrafast", "-t", ""+ MediaUtils.rangeDuration,output)
                    .redirectErrorStream(true)
                    .start();

            // -t rangeDuration caps the output length, e.g. 12 fps with rangeDuration 5 keeps at
            // most 60 frames of the sequence.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
